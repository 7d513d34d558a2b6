/*
 * SeekBar that hands its drawing and drawable-state callbacks to a t2 helper once its own SeekBar
 * work for each callback is done. The constructor creates the helper with this view and
 * immediately calls c with the XML attributes and style.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.ThemeUtils;

public class TintedSeekBar extends SeekBar {
    public final t2 helper;

    /**
     * Uses t.seekBarStyle as the default style attribute, then runs the three-argument
     * constructor.
     */
    public TintedSeekBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, t.seekBarStyle);
    }

    @Override // android.widget.AbsSeekBar, android.widget.ProgressBar, android.view.View
    public void drawableStateChanged() {
        super.drawableStateChanged();
        this.helper.h();
    }

    @Override // android.view.View
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        this.helper.i();
    }

    @Override // android.widget.AbsSeekBar, android.widget.ProgressBar, android.view.View
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.helper.g(canvas);
    }

    public TintedSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // AppCompat's theme check runs on the view's context before the helper is created and
        // reads the attributes.
        ThemeUtils.checkAppCompatTheme(this, getContext());
        this.helper = new t2(this);
        this.helper.c(attributeSet, defStyleAttr);
    }
}
