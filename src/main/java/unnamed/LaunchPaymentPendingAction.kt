/*
 * Action that opens the payment pending screen for the given booking list response, from the
 * fragment's activity.
 */
package unnamed

import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity

class LaunchPaymentPendingAction(private val fragment: PlaceOrderFragment, private val response: BookingListResponse): () -> Unit {

    override fun invoke() {
        fragment.startActivity(
            PaymentPendingActivity.createIntent(
                fragment.requireActivity(),
                response
            )
        )
    }
}
