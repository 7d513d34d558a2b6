/*
 * Text-change callback that enables the apply button and shows the clear button only while the
 * promo text is non-empty; empty text disables the apply button and hides the clear button.
 */
package unnamed

import android.widget.Button
import android.widget.ImageButton

internal class PromoTextWatcher(
    private val btnApply: Button,
    private val imvClear: ImageButton
) : (String) -> Unit {
    override fun invoke(text: String) {
        btnApply.isEnabled = text.isNotEmpty()
        if (text.isEmpty()) {
            imvClear.hideView()
        } else {
            imvClear.showView()
        }
    }
}
