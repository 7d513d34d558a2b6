/*
 * Handles a click on the passcode dialog's positive button by checking the typed text and then
 * closing the dialog.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.ralvalix.pegasus.ui.server.ServerActivity

class PasscodeDialogClick(
    private val edtPassCode: EditText,
    private val fragment: SignInFragment,
    private val activity: FragmentActivity,
    private val dialog: DialogInterface
) : (View) -> Unit {
    override fun invoke(view: View) {
        val passcode = edtPassCode.text.toString()
        // Non-numeric text gives null from toIntOrNull, so only an exact match with the fixed
        // integer opens ServerActivity; "abc" or "12" just close the dialog.
        if (!TextUtils.isEmpty(passcode) && passcode.toIntOrNull() == 112021) {
            fragment.startActivity(Intent(activity, ServerActivity::class.java))
        }
        dialog.cancel()
    }
}
