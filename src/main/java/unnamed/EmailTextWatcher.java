/*
 * Runs on each change of the email text: the send button is enabled only when the validator
 * accepts the text, and the clear button is shown for any non-empty text and hidden when the text
 * is empty.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class EmailTextWatcher extends Lambda<Unit> implements Function1<String, Unit> {
    @Override
    public Unit invoke(@NotNull String it) {
        sendButton.setEnabled(EmailValidator.INSTANCE.isValid(it));
        if (it.length() == 0) {
            AppUtilsKt.hideView(clearButton);
        } else {
            AppUtilsKt.showView(clearButton);
        }
        return Unit.INSTANCE;
    }

    public EmailTextWatcher(Button sendButton, ImageButton clearButton) {
        super(1);
        this.sendButton = sendButton;
        this.clearButton = clearButton;
    }

    private final Button sendButton;
    private final ImageButton clearButton;
}
