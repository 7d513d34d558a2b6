/*
 * Save-click handler for the tip dialog. It parses the entered tip, shows it on the fragment's tip
 * row, closes the dialog, stores it in the booking form and then triggers the fragment's trip
 * reload.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.Objects;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TipSaveListener extends Lambda implements Function1 {
    public final EditText $edtTipAmount;
    public final RideOptionsFragment fragment;
    public final AlertDialog $tipDialog;

    public TipSaveListener(EditText $edtTipAmount, RideOptionsFragment fragment, AlertDialog $tipDialog) {
        super(1);
        this.$edtTipAmount = $edtTipAmount;
        this.fragment = fragment;
        this.$tipDialog = $tipDialog;
    }

    @Override
    public Object invoke(Object arg) {
        this.invoke((View) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Expects integer text; TipInputValidator disables Save for text that fails to parse.
        int tip = Integer.parseInt(this.$edtTipAmount.getText().toString());
        this.fragment.setTipPercentText(tip);
        this.$tipDialog.cancel();
        Objects.requireNonNull(this.fragment.getViewModel());
        // The stored percent is the same value just shown on the row, so the row and the booking
        // form agree.
        this.fragment.getViewModel().getBookingForm().setTipPercent(tip);
        this.fragment.reloadTripState();
    }
}
