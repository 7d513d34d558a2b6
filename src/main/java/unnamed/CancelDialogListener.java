/*
 * Click handler that only cancels its bottom sheet dialog; the generic invoke casts its argument
 * to View, which is then unused, and returns Unit.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelDialogListener extends Lambda implements Function1 {
    public final BottomSheetDialog dialog;

    public CancelDialogListener(BottomSheetDialog dialog) {
        super(1);
        this.dialog = dialog;
    }

    @Override
    public Object invoke(Object view) {
        this.invoke((View) view);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        this.dialog.cancel();
    }
}
