/*
 * Confirms a scheduled pickup chosen in the date and time pickers. On click it can switch the
 * service to LATER, writes the picked moment into the shared calendar and the booking state, and
 * shows the formatted time in two labels. It then closes the dialog, clears any promo error, and
 * either finishes the booking or asks the view model to update the booking state.
 */
package unnamed

import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gojo.customer.R
import java.util.Calendar
import java.util.Locale

internal class ConfirmScheduleListener(
    private val confirmHourly: Boolean,
    private val fragment: BookingFragment,
    private val calendar: Calendar,
    private val datePicker: DatePicker,
    private val timePicker: TimePicker,
    private val tripViewModel: BookingState,
    private val dialog: BottomSheetDialog,
    private val fromHourly: Boolean
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        if (confirmHourly) {
            fragment.selectServiceType(FleetInfo2.ServiceType.LATER)
        }
        // Seconds are forced to 0, while the calendar's milliseconds field is left as it was; for
        // example, a pick of 14:30 gives 14:30:00.
        calendar.set(
            datePicker.year,
            datePicker.month,
            datePicker.dayOfMonth,
            timePicker.currentHour,
            timePicker.currentMinute,
            0
        )
        tripViewModel.pickTimeSet = true
        // The fleet's pickTime is written only when the LiveData currently holds a value;
        // scheduledTime is always set.
        tripViewModel.fleetLive.value?.pickTime = calendar.time
        tripViewModel.scheduledTime = calendar.time
        val selected = calendar.time
        val viewModel = fragment.viewModel as HomeViewModel
        val selectedTex = DateFormatter.format(selected, viewModel.hasPendingPayment())
        fragment.requireView().findViewById<TextView>(ViewIds.tv_time_pickup).text =
            String.format(Locale.getDefault(), "%s %s", fragment.getString(R.string.scheduled_for), selectedTex)
        fragment.requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvSetTime).text = selectedTex
        // The pickup label is made visible only for a locked booking; otherwise its visibility
        // stays as it was.
        if (tripViewModel.isLocked) {
            fragment.requireView().findViewById<TextView>(ViewIds.tv_time_pickup).showView()
        }
        dialog.cancel()
        fragment.onTripEvent(PromoErrorEvent(-1))
        val promoCode = fragment.getPromoCode()
        // A non-empty promo code takes priority: the booking is finished and no booking-state
        // update follows.
        if (!promoCode.isNullOrEmpty()) {
            fragment.finishBooking()
        } else if (fromHourly || ((tripViewModel.pendingPromo != null) && !tripViewModel.isLocked)) {
            viewModel.updateBookingState(true)
        }
    }
}
