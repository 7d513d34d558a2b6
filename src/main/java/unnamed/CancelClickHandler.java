/*
 * Kotlin one-argument function that cancels the AlertDialog given to its constructor when invoked
 * with a View.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelClickHandler extends Lambda implements Function1 {
    public final androidx.appcompat.app.AlertDialog dialog;

    


/**
 * The generic entry casts its argument to View, so any other type throws ClassCastException; it
 * returns Unit.
 */
@Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        invoke((View) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        dialog.cancel();
    }

    public CancelClickHandler(androidx.appcompat.app.AlertDialog alertDialog) {
        super(1);
        this.dialog = alertDialog;
    }
}
