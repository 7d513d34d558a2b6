package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/** Closes the passenger and luggage sheet without applying its counts. */
internal class BookOneDemandNoticeListener(private val dialog: BottomSheetDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
