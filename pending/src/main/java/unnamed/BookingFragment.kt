package unnamed

import android.view.View
import com.gojo.customer.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mivitra.lib.ui.TextView

class BookingFragment : BaseFragment() {

    /** Applies the passenger and luggage counts entered in the bottom sheet, then closes it. */
    private class NoteSaveAction(
        private val view: View,
        private val bookingFragment: BookingFragment,
        private val dialog: BottomSheetDialog
    ) : Function1<View, Unit> {
        /**
         * Passenger count (index 0) is stored and shown before luggage (index 1); the second
         * argument to setPassengerOrLuggageCount picks which count.
         */
        override fun invoke(it: View) {
            val pText = view.findViewById<TextView>(R.id.tv_content_mess).text.toString()
            (bookingFragment.viewModel as HomeViewModel).setPassengerOrLuggageCount(pText, 0)
            // requireView throws IllegalStateException if the fragment's view is gone.
            bookingFragment.requireView().findViewById<TextView>(R.id.tv_passenger).text = TextFormatter.format(bookingFragment.getString(R.string.format_x_luggage, pText), 0)

            val lText = view.findViewById<TextView>(R.id.tv_content_mess_luggage).text.toString()
            (bookingFragment.viewModel as HomeViewModel).setPassengerOrLuggageCount(lText, 1)
            bookingFragment.requireView().findViewById<TextView>(R.id.tv_luggage).text = TextFormatter.format(bookingFragment.getString(R.string.format_x_luggage, lText), 0)
            // Closes the sheet only after both counts are applied.
            dialog.cancel()
        }
    }
}
