package unnamed

import android.widget.Button
import android.widget.ImageButton

/**
 * Reacts to promo text changes: Apply is enabled and the clear button shown only while the text is
 * non-empty.
 */
class PromoInputWatcher(private val btnApply: Button, private val imvClear: ImageButton): (String) -> Unit {

    override fun invoke(it: String) {
        btnApply.isEnabled = it.isNotEmpty()
        if (it.isEmpty()) {
            hideView(imvClear)
        } else {
            showView(imvClear)
        }
    }
}
