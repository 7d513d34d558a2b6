/*
 * Click handler, written as a one-argument Kotlin function, that empties the text field it was
 * built with; the clicked view itself is ignored.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ClearEmailClick
        extends Lambda
        implements Function1 {
    public final EditText emailField;

    @Override
    public Object invoke(Object o) {
        // Generic Kotlin entry point: narrows the argument to a View and returns Unit.
        invoke((View) o);
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        this.emailField.setText((CharSequence) null);
    }

    public ClearEmailClick(EditText emailField) {
        super(1);
        this.emailField = emailField;
    }
}
