package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.fleet.FleetActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.update.UpdateActivity
import com.ralvalix.pegasus.ui.sign.SignInActivity
import com.squareup.otto.Subscribe
import javax.inject.Inject

/**
 * The splash: once the location check is done it waits a moment, checks the fleet and signs the
 * stored account back in, then sends the user on (no fleet -> FleetActivity, no saved account ->
 * SignInActivity, signed in -> HomeActivity, or the screen of the link the app was opened with).
 */
class LauncherFragment @Inject constructor() : BaseFragment<LauncherViewModel>(R.layout.launch_frag) {

    companion object {
        private const val START_DELAY = 1000L
    }

    private var progress: ProgressBar? = null
    private var tvMessage: TextView? = null
    private var btnRetry: Button? = null
    private val startRunnable = Runnable { start() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progress = view.findViewById(R.id.progress)
        tvMessage = view.findViewById(R.id.tvLaunchMessage)
        btnRetry = view.findViewById(R.id.btnLaunchRetry)
        btnRetry?.setOnClickListener { startDelayed() }
        viewModel?.getStatus()?.observe(viewLifecycleOwner) { status ->
            when (status) {
                // no fleet id, or the fleet is missing or inactive
                -2, 12 -> open(Intent(requireContext(), FleetActivity::class.java))
                // no saved account
                3 -> open(SignInActivity.createIntent(requireContext()), signedOut = true)
                -1 -> showRetry(getString(R.string.launch_connect_failed))
            }
        }
    }

    /** Called by LauncherActivity when the location check is done. */
    fun startDelayed() {
        val view = view ?: return
        tvMessage?.visibility = View.GONE
        btnRetry?.visibility = View.GONE
        progress?.visibility = View.VISIBLE
        view.removeCallbacks(startRunnable)
        view.postDelayed(startRunnable, START_DELAY)
    }

    private fun start() {
        val viewModel = viewModel ?: return
        viewModel.loadConfig()
        viewModel.checkFleetCode(requireContext(), lastKnownLocation())
    }

    /** The answer to the stored account's sign-in ("register" on the socket). */
    @Subscribe
    fun onConnectResponse(response: ConnectResponse) {
        when (response.returnCode) {
            1 -> open(linkIntent() ?: Intent(requireContext(), HomeActivity::class.java))
            // new endpoints were stored: connect again
            14 -> startDelayed()
            0 -> showRetry(response.msg ?: getString(R.string.launch_connect_failed))
            // the server no longer serves this revision
            7 -> open(UpdateActivity.newIntent(requireContext(), 0, response.packageId, response.whatIsNew))
            else -> open(SignInActivity.createIntent(requireContext(), response.msg), signedOut = true)
        }
    }

    /** The screen that the link the app was opened with names (a service it starts leaves the home screen). */
    private fun linkIntent(): Intent? = activity?.intent?.data?.let { getDeeplinkIntent(it.toString(), requireContext()) }
        ?.takeIf { link -> link.component?.let { android.app.Activity::class.java.isAssignableFrom(Class.forName(it.className)) } == true }

    private fun showRetry(message: String) {
        progress?.visibility = View.GONE
        tvMessage?.text = message
        tvMessage?.visibility = View.VISIBLE
        btnRetry?.visibility = View.VISIBLE
    }

    private fun open(intent: Intent, signedOut: Boolean = false) {
        val activity = activity ?: return
        activity.startActivity(intent)
        // signed out (no account, or its sign-in refused): the task's other screens go too, as a forced sign-out's
        if (signedOut) activity.finishAffinity() else activity.finish()
    }

    private fun lastKnownLocation(): Location? = try {
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    override fun onDestroyView() {
        view?.removeCallbacks(startRunnable)
        progress = null
        tvMessage = null
        btnRetry = null
        super.onDestroyView()
    }
}
