/*
 * Click handler, written as a one-argument Kotlin function, that dismisses the dialog it was built
 * with.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DismissFeesDialogClick
        extends Lambda
        implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object o) {
        // Generic Kotlin entry point: narrows the argument to a View, then returns Unit.
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        AlertDialog current = this.dialog;
        // A null dialog is accepted at construction, and a click then does nothing instead of
        // throwing.
        if (current != null) {
            current.dismiss();
        }
    }

    public DismissFeesDialogClick(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
