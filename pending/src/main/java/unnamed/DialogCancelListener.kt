/*
 * Click handler that cancels its bottom sheet dialog, whatever view was clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DialogCancelListener(private val dialog: BottomSheetDialog) : (View) -> Unit {
    override fun invoke(clicked: View) {
        dialog.cancel()
    }
}
