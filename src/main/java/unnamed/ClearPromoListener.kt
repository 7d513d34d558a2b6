/*
 * Click handler that empties the promo code field in place, leaving every other view untouched.
 */
package unnamed

import android.view.View
import android.widget.EditText

internal class ClearPromoListener(private val edtPromoCode: EditText) : (View) -> Unit {
    override fun invoke(clicked: View) {
        edtPromoCode.text.clear()
    }
}
