/*
 * Text-change callback that keeps a captured Save button enabled only while the entered text is
 * non-empty. The untyped invoke casts its argument to String and forwards it.
 */
package unnamed;

import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EnableOnTextListener extends Lambda implements Function1 {
    public final Button $btnSave;

    public EnableOnTextListener(Button $btnSave) {
        super(1);
        this.$btnSave = $btnSave;
    }

    @Override
    public Object invoke(Object arg) {
        this.invoke((String) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Example: empty text disables the button and "a" enables it.
        this.$btnSave.setEnabled(it.length() > 0);
    }
}
