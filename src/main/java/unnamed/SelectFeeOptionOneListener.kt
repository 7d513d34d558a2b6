/*
 * Click listener that sets the shared fee selection to 1, has the fragment redraw the fee options,
 * card list and Apply button for it, then enables the fee-by-you view. ConfirmPaymentMethodClick
 * maps 1 to a cash-by-sender card.
 */
package unnamed

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

class SelectFeeOptionOneListener(
    private val feeSelected: Ref.IntRef,
    private val fragment: PlaceOrderFragment,
    private val tvFeeByRecipient: TextView,
    private val tvFeeBySender: TextView,
    private val adapter: CardSelectionAdapter,
    private val btnApply: View,
    private val tvFeeByYou: TextView
) : (View) -> Unit {
    override fun invoke(it: View) {
        feeSelected.element = 1
        fragment.updateFeeSelection(
            tvFeeByRecipient,
            tvFeeBySender,
            adapter,
            btnApply,
            feeSelected.element
        )
        tvFeeByYou.isEnabled = true
    }
}
