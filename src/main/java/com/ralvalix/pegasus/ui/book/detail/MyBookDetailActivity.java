package com.ralvalix.pegasus.ui.book.detail;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.gojo.customer.R;
import com.ralvalix.pegasus.AppActivity2;
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity;

import java.util.LinkedHashMap;

import javax.inject.Inject;

import unnamed.AppUtilsKt;
import unnamed.BookDetailFragment2;
import unnamed.IntercityDetailFragment;
import unnamed.PendingFlags;
import unnamed.Booking;
import unnamed.MyBookDetailViewModel;

public final class MyBookDetailActivity extends AppActivity2<MyBookDetailViewModel> {
    @Inject
    public String bookId = "";

    public MyBookDetailActivity() {
        new LinkedHashMap<>();
    }

    @Override
    public Class<MyBookDetailViewModel> getViewModelClass() {
        return MyBookDetailViewModel.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_detail_act;
    }

    /**
     * Called from onCreate, refresh and onNewIntent. Each call that does not redirect puts a fresh
     * BookDetailFragment2, the tracking screen (map, status and the booking's sheet), which takes
     * this activity as its host, in place of the one shown (a restored one too).
     */
    public final void openBookDetail() {
        boolean z = false;
        Booking book = null;
        String stringExtra = getIntent().getStringExtra("bookId");
        // A missing or empty bookId extra skips the lookup and shows BookDetailFragment2.
        if (stringExtra == null || stringExtra.length() == 0) {
            z = true;
        }
        if (!z) {
            book = ((MyBookDetailViewModel) getViewModel()).findBook(stringExtra);
            // bookings with pricing type 1 are shown in the feed detail screen instead
            if (book != null && book.getPricingType() == 1) {
                // Request code 102. The activity then finishes so this screen does not stay behind
                // the feed detail screen.
                startActivityForResult(FeedDetailActivity.Companion.newIntent(this, null, stringExtra, true), 102);
                finish();
                return;
            }
        }
        // an intercity trip has its own detail; a ride, a parcel or a food order is followed on the tracking screen
        Fragment detail = new BookDetailFragment2();
        if (book != null && book.isIntercity()) detail = new IntercityDetailFragment();
        PendingFlags.show(getSupportFragmentManager(), detail, R.id.contentFrame);
    }

    public final void refresh() {
        openBookDetail();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ensureServiceRunning();
        openBookDetail();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The detail fragments read their bookId from getIntent(), so the new intent replaces it.
        setIntent(intent);
        openBookDetail();
        Integer num = null;
        if (intent != null) {
            // When the intent is present, num is never null. A missing "from" reads as 0, which
            // runs neither branch below.
            num = Integer.valueOf(intent.getIntExtra("from", 0));
        }
        if (num != null) {
            int intValue = ((Number) num).intValue();
            String str = null;
            if (intent != null) {
                str = intent.getStringExtra("bookId");
            }
            if (str != null) {
                // from 2 refetches the booking for the account and from 3 calls refreshBookStatus. Any
                // other value skips both, and a null bookId skips the action handling too.
                if (intValue != 2) {
                    if (intValue == 3) {
                        ((MyBookDetailViewModel) getViewModel()).refreshBookStatus(str);
                    }
                } else {
                    ((MyBookDetailViewModel) getViewModel()).loadBookDetail(((MyBookDetailViewModel) getViewModel()).platformName(), str);
                }
                // A missing action reads as -1 and does nothing. With from 2 and action 1,
                // loadBookDetail runs twice.
                switch (intent.getIntExtra("action", -1)) {
                    case 0:
                        AppUtilsKt.dismissLoading();
                        return;
                    case 1:
                        ((MyBookDetailViewModel) getViewModel()).loadBookDetail(((MyBookDetailViewModel) getViewModel()).platformName(), str);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
