/*
 * Click handler that confirms the payment choice in a bottom sheet. The shared fee selection picks
 * the card: 0 builds a cash-by-recipient card, 1 a cash-by-sender card, and any other value takes
 * the adapter's selected card. Given a card, it refreshes the fragment's payment label, records
 * the card in the view model, requests an ETA, updates recipient visibility and closes the sheet.
 */
package unnamed

import android.view.View
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mivitra.lib.ui.TextView
import kotlin.jvm.internal.Ref

class ConfirmPaymentMethodClick(private val feeSelected: Ref.IntRef,
                                private val fragment: PlaceOrderFragment,
                                private val adapter: CardSelectionAdapter,
                                private val dialog: BottomSheetDialog): (View) -> Unit {

    override fun invoke(it: View) {
        val card: PaymentCard2? = when (feeSelected.element) {
            0 -> (fragment.getViewModel()!! as DeliveryViewModel).createCashByRecipientCard()
            1 -> (fragment.getViewModel()!! as DeliveryViewModel).createCashBySenderCard()
            else -> adapter.selectedCard
        }
        // If no card comes back, nothing changes and the sheet stays open.
        if (card != null) {
            val tvPaymentMethod = fragment.`_$_findCachedViewById`(R.id.tv_payment_method) as TextView?
            fragment.updatePaymentMethodView(card, tvPaymentMethod)
            (fragment.getViewModel()!! as DeliveryViewModel).selectPaymentCard(card)
            val context = fragment.requireContext()
            (fragment.getViewModel()!! as DeliveryViewModel).callEta(context)
            fragment.updateRecipientsVisibility()
            dialog.cancel()
        }
    }
}
