/*
 * Enables the tip save button whenever the entered text is non-empty; turning the text into a
 * number is left to the apply click handler.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class TipTextWatcher extends Lambda<Unit> implements Function1<String, Unit> {
    @Override
    public Unit invoke(@NotNull String it) {
        btnSave.setEnabled(it.length() > 0);
        return Unit.INSTANCE;
    }
    public TipTextWatcher(Button button) {
        super(1);
        this.btnSave = button;
    }
    private final Button btnSave;
}
