package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Formats a phone number as it is typed, the way the chosen country writes it (e.g. "5551234567"
 * becomes "555-123-4567" for +1), then tells onChanged.
 */
class PhoneTextWatcher(private val onChanged: () -> Unit) : TextWatcher {
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    private var formatter: AsYouTypeFormatter = phoneNumberUtil.getAsYouTypeFormatter("US")
    private var selfChange = false

    /** The calling code of the chosen country, e.g. "+84". */
    fun setCountryCode(countryCode: String) {
        val code = countryCode.removePrefix("+").toIntOrNull() ?: return
        formatter = phoneNumberUtil.getAsYouTypeFormatter(phoneNumberUtil.getRegionCodeForCountryCode(code))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (selfChange) return
        formatter.clear()
        var formatted = ""
        s.forEach { if (it.isDigit()) formatted = formatter.inputDigit(it) }
        if (formatted != s.toString()) {
            selfChange = true
            s.replace(0, s.length, formatted)
            selfChange = false
        }
        onChanged()
    }
}
