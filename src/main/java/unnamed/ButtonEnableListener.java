/*
 * Enables the given save button while the text passed to invoke is non-empty and disables it when
 * the text is empty.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ButtonEnableListener implements Function1<String, Unit> {
    public final Button btnSave;

    @Override
    public Unit invoke(String it) {
        btnSave.setEnabled(it.length() > 0);
        return Unit.INSTANCE;
    }

    public ButtonEnableListener(Button button) {
        btnSave = button;
    }
}
