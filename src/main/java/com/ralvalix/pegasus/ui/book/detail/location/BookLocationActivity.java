/*
 * Shows the booking location screen with the MyBookDetailViewModel type. onCreate adds a
 * BookLocationFragment to contentFrame only when none is there yet, so a recreated activity keeps
 * its restored fragment instead of stacking a second one. Companion.newIntent builds the launching
 * intent with the bookId extra.
 */
package com.ralvalix.pegasus.ui.book.detail.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gojo.customer.R;
import com.ralvalix.pegasus.AppActivity2;

import java.util.LinkedHashMap;

import unnamed.ActivityUtils;
import unnamed.BookLocationFragment;
import unnamed.MyBookDetailViewModel;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BookLocationActivity extends AppActivity2<MyBookDetailViewModel> {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public BookLocationActivity() {
        new LinkedHashMap<>();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_location_act;
    }

    @Override
    public Class<MyBookDetailViewModel> getViewModelClass() {
        return MyBookDetailViewModel.class;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After recreation the fragment manager has already restored the fragment, so this check
        // stops a duplicate from being added.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            ActivityUtils.addFragment(this, new BookLocationFragment(), R.id.contentFrame);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public static Intent newIntent(Context context, String str) {
            Intrinsics.checkNotNullParameter(context, "context");
            // A null bookId is still put, so the extra is present but holds null.
            Intent putExtra = new Intent(context, BookLocationActivity.class).putExtra("bookId", str);
            Intrinsics.checkNotNullExpressionValue(putExtra, "Intent(context, BookLoca\u2026utExtra(\"bookId\", bookId)");
            return putExtra;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
