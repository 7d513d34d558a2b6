/*
 * Click handler that cancels the given bottom sheet dialog, whatever view was clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissDialogClick(private val dialog: BottomSheetDialog): (View) -> Unit {

    override fun invoke(it: View) {
        dialog.cancel()
    }
}
