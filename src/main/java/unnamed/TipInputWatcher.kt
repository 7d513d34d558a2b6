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
        // Non-numeric text makes toInt throw.
        btnSave.isEnabled =
            txt.isNotEmpty() && txt.toInt() <= 100 && edtTipAmount.text.toString().toInt() != fragment.tip
    }

}
