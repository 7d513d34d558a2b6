/*
 * A LinearLayout header that reads its mode, background, navigation image, title and subtitle from
 * XML attributes, inflates a toolbar layout into itself and shows those values on it. The raw mode
 * number is turned into a Mode by Mode.Companion.fromValue, and both modes inflate the same
 * layout. setupToolbar must run before getToolBar, setTitle, setSubTitle, refresh or the other
 * toolbar calls, because toolBar stays unset until then and getToolBar throws. findCachedView
 * keeps a lookup of found child views by id in viewCache.
 */
package com.ralvalix.pegasus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.TintTypedArray;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.gojo.customer.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import unnamed.AppUtilsKt;
import unnamed.ViewIds;

public final class Header extends LinearLayout {
    public Drawable background;
    /**
     * Holds the raw attribute number; it only becomes a Mode inside setupToolbar.
     */
    public int mode;
    public String subtitle;
    public String title;
    public Toolbar toolBar;
    /**
     * Maps view id to a found child; lookups that return null are not stored, so they are searched
     * again on each call.
     */
    public Map<Integer,View> viewCache;

    static {
        new Defaults(null);
    }

    public enum Mode {
        TITLE_CENTER_AND_BACK_BUTTON(0),
        TITLE_CENTER_AND_CLOSE_BUTTON(1);
        public static final Companion Companion = new Companion(null);
        public int value;

        public static final class Companion {

            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * A linear search over the constants: 1 gives TITLE_CENTER_AND_CLOSE_BUTTON, while 5
             * logs a warning and gives TITLE_CENTER_AND_BACK_BUTTON.
             */
            public final Mode fromValue(int value) {
                for (Mode mode : Mode.values()) {
                    if (mode.getValue() == value) {
                        return mode;
                    }
                }
                Log.w("header", "Value: " + value + " not found for Header.Mode enum!");
                return Mode.TITLE_CENTER_AND_BACK_BUTTON;
            }
        }

        private Mode(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }

        public final void setValue(int i) {
            this.value = i;
        }
    }

    public static final class Defaults {
        public Defaults() {
        }

        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
    }

    @SuppressLint("RestrictedApi")
    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        this.title = "";
        this.subtitle = "";
        this.viewCache = new LinkedHashMap<>();
        Drawable leftImage= null;
        // Attribute indexes follow R.styleable.Header: 0 mode, 1 background, 2 left image, 3
        // subtitle, 4 title.
        TintTypedArray obtainStyledAttributes = TintTypedArray.obtainStyledAttributes(getContext(), attrs, R.styleable.Header, 0, 0);
        try {
            // getString returns null when the attribute is absent, so the null checks keep title
            // and subtitle non-null for the toolbar.
            this.subtitle = obtainStyledAttributes.getString(3);
            if (this.subtitle == null) {
                this.subtitle = "";
            }
            this.title = obtainStyledAttributes.getString(4);
            if (this.title == null) {
                this.title = "";
            }
            // An absent mode reads as 0, which is TITLE_CENTER_AND_BACK_BUTTON.
            this.mode = obtainStyledAttributes.getInt(0, 0);
            leftImage = obtainStyledAttributes.getDrawable(2);
            this.background = obtainStyledAttributes.getDrawable(1);
            if (this.background == null) {
                // With no background attribute, the white color resource is used instead.
                this.background = ContextCompat.getDrawable(context, R.color.white);
            }
        } finally {
            // Recycling in finally returns the typed array even if one of the reads throws.
            obtainStyledAttributes.recycle();
        }

        // This has to follow the attribute reads, because setupToolbar uses mode, title, subtitle
        // and background.
        setupToolbar();

        if (leftImage != null) {
            // The toolbar exists only after setupToolbar has inflated it; checkNotNull throws if
            // the layout has no view with that id.
            Toolbar toolbar = (Toolbar) findCachedView(ViewIds.toolbar);
            Intrinsics.checkNotNull(toolbar);
            toolbar.setNavigationIcon(leftImage);
        }

    }

    /**
     * Both modes map to the same layout; a null mode throws before any case is reached.
     */
    public final int layoutFor(Mode mode2) {
        switch (mode2) {
            case TITLE_CENTER_AND_BACK_BUTTON:
            case TITLE_CENTER_AND_CLOSE_BUTTON:
                return R.layout.tools_bar;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void setupToolbar() {
        int layout = layoutFor(Mode.Companion.fromValue(this.mode));
        // With this as the root, the layout is attached to the header and the header itself is
        // returned, so the background at setBackground is set on the header.
        View inflate = View.inflate(getContext(), layout, this);
        Toolbar toolbar = (Toolbar) findCachedView(ViewIds.toolbar);
        Intrinsics.checkNotNullExpressionValue(toolbar, "toolbar");

        setToolBar(toolbar);
        getToolBar().setTitle((CharSequence) this.title);
        getToolBar().setSubtitle((CharSequence) this.subtitle);
        Drawable drawable = this.background;
        if (drawable != null) {
            ViewCompat.setBackground(inflate, drawable);
        }
    }

    /**
     * Passing true shows the themed navigation drawable; passing false sets a null icon, which
     * removes it.
     */
    public final void setNavigationVisible(boolean z) {
        Drawable drawable = null;
        if (z) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            drawable = AppUtilsKt.getThemeDrawable(context, R.drawable.ic_navigation);
        }
        getToolBar().setNavigationIcon(drawable);
    }

    /** Puts the header's title and subtitle back on the toolbar. */
    public final void refresh() {
        getToolBar().setTitle(this.title);
        getToolBar().setSubtitle(this.subtitle);
    }

    public final void showToolbar(){
        getToolBar().setVisibility(View.VISIBLE);
    }

    public final Toolbar getToolBar() {
        Toolbar toolbar = this.toolBar;
        if (toolbar != null) {
            return toolbar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("toolBar");
        // throwUninitializedPropertyAccessException always throws, so the throw null after it is
        // never reached.
        throw null;
    }

    public final void setSubTitle(CharSequence charSequence) {
        if (charSequence == null) {
            // A null argument restores the subtitle from the attributes; the stored subtitle field
            // is never changed here.
            charSequence = this.subtitle;
        }
        getToolBar().setSubtitle(charSequence);
    }

    public final void setTitle(CharSequence charSequence) {
        if (charSequence == null) {
            charSequence = this.title;
        }
        getToolBar().setTitle(charSequence);
    }

    public final void setToolBar(Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(toolbar, "<set-?>");
        this.toolBar = toolbar;
    }


    /**
     * The first call for an id uses findViewById and stores the result; later calls return the
     * stored view without searching.
     */
    public View findCachedView(int i) {
        View childAt = this.viewCache.get(Integer.valueOf(i));
        if (childAt == null) {
            childAt = findViewById(i);
            if (childAt != null) {
                viewCache.put(Integer.valueOf(i), childAt);
            }
        }
        return childAt;
    }
}
