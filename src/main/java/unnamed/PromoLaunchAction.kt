/*
 * Opens the promo screen. It clears the estimate's new fare and add-on price, publishes that
 * estimate, builds a PromoRequest from the booking form, and starts PromoActivity for result code
 * 33.
 */
package unnamed

import com.ralvalix.pegasus.ui.promo.PromoActivity

internal class PromoLaunchAction(
    private val eta: BookEta,
    private val fragment: BookingFragment
) : () -> Unit {
    override fun invoke() {
        eta.newETAFare = null
        eta.addOnPrice = null
        fragment.viewModel.estimateState.value = eta
        val req = PromoRequest(
            from = "new_book",
            params = fragment.viewModel.getParams().toString(),
            promo = fragment.viewModel.bookingForm.promo,
            card = fragment.viewModel.bookingForm.paymentCardLive.value
        )
        fragment.startActivityForResult(PromoActivity.newIntent(fragment.requireActivity(), req), 33)
        // The pickup is locked only after the promo activity has been started.
        fragment.setPickupLocked(true)
    }
}
