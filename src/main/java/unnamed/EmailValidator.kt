package unnamed

import android.text.TextUtils
import android.util.Patterns

/** Checks that a text is an e-mail address. */
object EmailValidator {
    @JvmField
    val instance: EmailValidator = this

    @JvmStatic
    fun isValid(email: CharSequence?): Boolean =
        !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()
}
