/*
 * Click handler that cancels its dialog and then opens the top-up screen, passing null and 1 to
 * TopupActivity.newIntent.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity

internal class TopupClickListener(
    private val dialog: BottomSheetDialog,
    private val fragment: BookingFragment
) : (View) -> Unit {
    override fun invoke(clicked: View) {
        dialog.cancel()
        fragment.viewModel.corporateId = fragment.viewModel.corporateId
        // The screen is opened with startActivity, not startActivityForResult, so no result comes
        // back to this fragment.
        fragment.startActivity(TopupActivity.newIntent(fragment.requireActivity(), null, 1))
    }
}
