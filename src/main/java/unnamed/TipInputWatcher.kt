package unnamed

import android.widget.Button
import android.widget.EditText

/**
 * Enables Save for non-empty tips up to 100 that differ from the current tip.
 */
class TipInputWatcher(private val btnSave: Button, private val edtTipAmount: EditText, private val fragment: BookTransportFragment2) :
    (String) -> Unit {
    override fun invoke(text: String) {
        val txt: String = text
        // Text that is not a whole number leaves Save disabled.
        btnSave.isEnabled =
            txt.toIntOrNull()?.let { it <= 100 } == true && edtTipAmount.text.toString().toIntOrNull() != fragment.tip
    }

}
