/*
 * Click handler that cancels its dialog first and then asks the fragment to refresh the quote from
 * the view model's current booking form.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class RefreshQuoteListener(
    private val dialog: BottomSheetDialog,
    private val fragment: BookingFragment
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        dialog.cancel()
        val form = fragment.viewModel.bookingForm
        fragment.refreshQuote(form)
    }
}
