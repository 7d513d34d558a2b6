/*
 * Click handler for the confirming button of the cancel dialog: it closes the bottom sheet, then
 * opens CancelActivity for the fragment's bookId with isDelivery set to true. The generic invoke
 * casts its argument to View and returns Unit.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelBookListener extends Lambda implements Function1 {
    public final BottomSheetDialog dialog;
    public final DeliveryDetailFragment fragment;

    public CancelBookListener(BottomSheetDialog dialog, DeliveryDetailFragment fragment) {
        super(1);
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object view) {
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        dialog.cancel();
        // bookId is read from the fragment at click time, not when the listener was built.
        this.fragment.startActivity((new Intent(this.fragment.getActivity(), CancelActivity.class))
                .putExtra("bookId", this.fragment.bookId)
                .putExtra("isDelivery", true));
    }
}
