/*
 * Click handler that copies the date and time chosen in a bottom sheet into a shared Calendar. It
 * stores the result as the delivery view model's scheduled date, refreshes the fragment's pickup
 * time label, then closes the sheet.
 */
package unnamed

import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar

class ConfirmDateTimeClick(private val calendar: Calendar, private val datePicker: DatePicker, private val timePicker: TimePicker, private val fragment: PlaceOrderFragment, private val dialog: BottomSheetDialog): (View) -> Unit {

    override fun invoke(it: View) {
        val year = datePicker.year
        val month = datePicker.month
        val day = datePicker.dayOfMonth
        val hour = timePicker.currentHour
        val minute = timePicker.currentMinute
        // Seconds are forced to 0, but milliseconds keep whatever the Calendar already held.
        calendar.set(
            year,
            month,
            day,
            hour,
            minute,
            0
        )
        val scheduledTime = calendar.time

        (fragment.getViewModel()!! as DeliveryViewModel).setScheduledDate(scheduledTime)
        fragment.updatePickupTimeText()

        dialog.cancel()
    }
}
