/*
 * Click handler that empties the email field it was built with and returns Unit, so it fits
 * wherever a Kotlin one-argument function over a View is expected.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class ClearEmailClickListener extends Lambda<Unit> implements Function1<View, Unit> {
    @Override
    public Unit invoke(@NotNull View it) {
        edtEmail.setText(null);
        return Unit.INSTANCE;
    }

    public ClearEmailClickListener(EditText edtEmail) {
        super(1);
        this.edtEmail = edtEmail;
    }

    private final EditText edtEmail;
}
