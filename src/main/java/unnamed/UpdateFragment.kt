package unnamed

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import javax.inject.Inject

/**
 * A new version of the app: what is new in it and a button to the store page of the package. Sent
 * by the server (FROM 0) the update can't be skipped; otherwise "Later" skips it.
 */
class UpdateFragment @Inject constructor() : BaseFragment<UpdateViewModel>(R.layout.update_frag) {

    private val forced: Boolean
        get() = activity?.intent?.getIntExtra("FROM", 0) == 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        val packageId = intent.getStringExtra("packageId") ?: requireContext().packageName
        val whatIsNew = intent.getStringArrayListExtra("whatIsNew")
        view.findViewById<TextView>(R.id.tvWhatIsNew).text = whatIsNew?.joinToString("\n") { "• $it" }
        view.findViewById<View>(R.id.btnUpdate).setClickLogger {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageId")))
            } catch (e: Throwable) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageId")))
            }
        }
        val btnLater = view.findViewById<View>(R.id.btnLater)
        btnLater.visibility = if (forced) View.GONE else View.VISIBLE
        // The sign-in closed itself for this screen: "Later" stores the skip (the sign-in then stops
        // offering this update) and starts the app again from the launcher.
        btnLater.setClickLogger {
            viewModel!!.repository.setUpdateCheck(true)
            startActivity(Intent(requireContext(), LauncherActivity::class.java))
            activity?.finish()
        }
    }

    override fun onBackPressed(): Boolean = forced
}
