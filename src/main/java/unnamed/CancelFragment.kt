/*
 * Asks the user to confirm a cancellation, with the message chosen by isDelivery. Yes passes
 * bookId to CancelViewModel.cancelBook, and the activity finishes once cancelled turns true; no
 * finishes it at once.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gojo.customer.R
import javax.inject.Inject

/** Asks whether to cancel the booking (or delivery order); yes cancels it and closes the screen. */
class CancelFragment @Inject constructor() : BaseFragment<CancelViewModel>(R.layout.cancel_frag) {

    /**
     * Must be set before yes is tapped, because the click handler asserts it is non-null.
     */
    @JvmField @Inject var bookId: String? = null
    @JvmField @Inject var isDelivery: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvMessage).setText(
            if (isDelivery) R.string.confirm_cancel_order else R.string.confirm_cancel_book)
        view.findViewById<View>(R.id.btnYes).setClickLogger { viewModel!!.cancelBook(bookId!!) }
        view.findViewById<View>(R.id.btnNo).setClickLogger { activity?.finish() }
        viewModel!!.cancelled.observe(viewLifecycleOwner) {
            if (it == true) activity?.finish()
        }
    }
}
