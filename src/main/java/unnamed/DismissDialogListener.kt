/*
 * Click handler that dismisses its alert dialog; with a null dialog the click does nothing.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogListener(private val dialog: AlertDialog?) : (View) -> Unit {
    override fun invoke(clicked: View) {
        dialog?.dismiss()
    }
}
