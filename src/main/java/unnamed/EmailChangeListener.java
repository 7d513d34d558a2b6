/*
 * Text-change handler for an email field. It keeps the send button enabled only while the text is
 * a valid address, and shows the clear button only while there is any text.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmailChangeListener
        extends Lambda
        implements Function1 {
    public final Button sendButton;
    public final ImageButton clearButton;

    @Override
    public Object invoke(Object o) {
        invoke((String) o);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        // Validity is checked again on every change, so editing a valid address into an invalid
        // one disables sending again.
        this.sendButton.setEnabled(EmailValidator.instance.isValid(it));
        // Empty text, for example after the clear button is used, hides the clear button.
        if (it.length() == 0) {
            AppUtilsKt.hideView(this.clearButton);
        } else {
            AppUtilsKt.showView(this.clearButton);
        }
    }

    public EmailChangeListener(Button sendButton, ImageButton clearButton) {
        super(1);
        this.sendButton = sendButton;
        this.clearButton = clearButton;
    }
}
