/*
 * Click handler that empties the given promo code field on any click.
 */
package unnamed

import android.view.View
import android.widget.EditText

class ClearPromoCodeClick(private val edtPromoCode: EditText): (View) -> Unit {

    override fun invoke(it: View) {
        edtPromoCode.text.clear()
    }
}
