/*
 * Switches the booking to an immediate pickup. On click it can select the NOW service, clears
 * every stored scheduled time while marking the pick time as set, and labels both time views with
 * the now string. It then closes the dialog, clears the promo error, and may ask the view model to
 * update the booking state.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gojo.customer.R

internal class NowTimeListener(
    private val confirmHourly: Boolean,
    private val fragment: BookingFragment,
    private val tripViewModel: BookingState,
    private val dialog: BottomSheetDialog,
    private val fromHourly: Boolean
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        if (confirmHourly) {
            fragment.selectServiceType(FleetInfo2.ServiceType.NOW)
        }
        // The fleet's pickTime is cleared only when the LiveData currently holds a value.
        tripViewModel.fleetLive.value?.pickTime = null
        tripViewModel.pickTimeSet = true
        tripViewModel.scheduledTime = null
        val viewModel = fragment.viewModel as HomeViewModel
        viewModel.bookingForm.scheduledTime = null
        fragment.requireView().findViewById<TextView>(ViewIds.tv_time_pickup).text =
            fragment.getString(R.string.now)
        fragment.requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvSetTime).text =
            fragment.getString(R.string.now)
        // The pickup label is hidden first and shown again only for a locked booking that can
        // still be scheduled.
        fragment.requireView().findViewById<TextView>(ViewIds.tv_time_pickup).hideView()
        if (tripViewModel.isLocked && fragment.canScheduleRide()) {
            fragment.requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
        }
        dialog.cancel()
        fragment.onTripEvent(PromoErrorEvent(-1))
        // Unlike the scheduled path, there is no promo-code check here: the update happens only
        // for the hourly flow, or for a pending promo on an unlocked booking.
        if (fromHourly || ((tripViewModel.pendingPromo != null) && !tripViewModel.isLocked)) {
            viewModel.updateBookingState(true)
        }
    }
}
