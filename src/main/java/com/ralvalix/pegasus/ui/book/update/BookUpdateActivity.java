/*
 * Hosts the booking update screen, with bookId and mode injected. Only mode 1 adds a
 * BookUpdateFragment to contentFrame, and only when the frame is empty. When a BookUpdateEvent is
 * delivered through @Subscribe, the activity finishes if the event is for its own booking and has
 * update status -1.
 */
package com.ralvalix.pegasus.ui.book.update;

import android.os.Bundle;

import com.gojo.customer.R;
import com.ralvalix.pegasus.AppActivity2;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;

import javax.inject.Inject;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ActivityUtils;
import unnamed.BookUpdateEvent;
import unnamed.BookUpdateFragment;
import unnamed.BookUpdateViewModel;

public final class BookUpdateActivity extends AppActivity2<BookUpdateViewModel> {
    @Inject
    public String bookId = "";
    @Inject
    public int mode;

    public BookUpdateActivity() {
        new LinkedHashMap<>();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.book_update_act;
    }

    @Override
    public Class<BookUpdateViewModel> getViewModelClass() {
        return BookUpdateViewModel.class;
    }

    @Subscribe
    public final void onBookUpdated(BookUpdateEvent bookUpdateEvent) {
        Intrinsics.checkNotNullParameter(bookUpdateEvent, "event");
        // areEqual handles null on either side; for example, bookId "A" with an event for "A" and
        // status -1 finishes, while status 0 or booking "B" leaves the screen open.
        if (Intrinsics.areEqual((Object) this.bookId, (Object) bookUpdateEvent.getBooking().getBookId()) && bookUpdateEvent.getBooking().getUpdateStatus() == -1) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Any mode other than 1 leaves contentFrame empty.
        if (this.mode == 1) {
            BookUpdateFragment fragment = new BookUpdateFragment();
            if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
                ActivityUtils.addFragment(this, fragment, R.id.contentFrame);
            }
        }
    }
}
