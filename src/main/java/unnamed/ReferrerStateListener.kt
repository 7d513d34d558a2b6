/*
 * Receives the setup result of the install-referrer connection opened by
 * SignInFragment.initReferrer. On success it stores the referrer string, asks the fragment's view
 * model to check it and closes the connection.
 */
package unnamed

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.mivitra.lib.library.QUpReferrer

class ReferrerStateListener(
    private val referrerClient: InstallReferrerClient,
    private val activity: FragmentActivity,
    private val fragment: SignInFragment
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // Zero is the client's OK response; any other code does nothing here and leaves the
        // connection open.
        if (responseCode == 0) {
            val response = referrerClient.installReferrer
            val referrer = response.installReferrer
            QUpReferrer.saveReferrer(activity, referrer)
            Log.e("SignInFragment", "referrer: $referrer")
            val viewModel = fragment.viewModel
            viewModel?.checkReferrer(activity)
            referrerClient.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }

}
