package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.gojo.customer.R

/**
 * Tells the user the booking was updated; OK goes back to the booking with RESULT_OK so it
 * reloads. A cancelled booking closes the screen (BookUpdateActivity).
 */
class BookUpdateFragment : BaseFragment<BookUpdateViewModel>(R.layout.book_update_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnOk).setClickLogger {
            val activity = activity ?: return@setClickLogger
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
