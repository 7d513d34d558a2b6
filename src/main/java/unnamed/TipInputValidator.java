/*
 * Text-change callback for the tip field that enables Save only for an integer no greater than 100
 * that differs from the tip the dialog opened with.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TipInputValidator extends Lambda implements Function1 {
    public final Button $btnSave;
    public final int $tipValue;

    public TipInputValidator(Button $btnSave, int $tipValue) {
        super(1);
        this.$btnSave = $btnSave;
        this.$tipValue = $tipValue;
    }

    @Override
    public Object invoke(Object arg) {
        this.invoke((String) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
            // Example with a starting tip of 15: "20" enables Save, while "15" and "150" disable
            // it. Empty text disables through the length check and "abc" through
            // NumberFormatException.
            this.$btnSave.setEnabled(it.length() > 0 && Integer.parseInt(it) <= 100 && Integer.parseInt(it) != this.$tipValue);
        } catch (NumberFormatException e) {
            this.$btnSave.setEnabled(false);
        }
    }
}
