package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

/** Checks that a text is an e-mail address. */
public final class EmailValidator {
    public static final EmailValidator instance = new EmailValidator();

    private EmailValidator() {
    }

    public static boolean isValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
