package unnamed;

import android.widget.Button;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Any non-empty text enables Apply. The text is parsed only when Apply is tapped.
 * Made with the tip field and the booking screen, Save instead follows the booking's tip rules.
 */
public final class TipInputListener
        extends Lambda
        implements Function1 {
    public final Button saveButton;
    public final EditText tipInput;
    public final BookDetailConfirmFragment fragment;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        if (this.fragment == null) {
            this.saveButton.setEnabled(it.length() > 0);
            return;
        }
        // Save is enabled only for non-empty input up to 100 that differs from the current tip.
        // With tip 10, "10" and "101" disable it and "15" enables it.
        boolean enabled;
        try {
            enabled = it.length() > 0 && Integer.parseInt(it) <= 100
                    && Integer.parseInt(tipInput.getText().toString()) != fragment.tip;
        } catch (NumberFormatException e) {
            enabled = false;
        }
        saveButton.setEnabled(enabled);
    }

    public TipInputListener(Button saveButton) {
        this(saveButton, null, null);
    }

    public TipInputListener(Button saveButton, EditText tipInput, BookDetailConfirmFragment fragment) {
        super(1);
        this.saveButton = saveButton;
        this.tipInput = tipInput;
        this.fragment = fragment;
    }
}
