/*
 * Close-icon click handler for the weblink dialog. It holds the dialog given at construction and
 * cancels it on each click; a null dialog, as when no activity was attached, makes the click do
 * nothing.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DialogCancelListener extends Lambda implements Function1 {
    public final AlertDialog $dialog;

    public DialogCancelListener(AlertDialog alertDialog) {
        super(1);
        this.$dialog = alertDialog;
    }

    @Override
    public Object invoke(Object o) {
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Dialog dialog = this.$dialog;
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
