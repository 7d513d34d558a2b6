package unnamed

import android.content.Context
import org.linphone.core.Call
import org.linphone.core.Core

/**
 * The app's VoIP manager over the Linphone SIP engine: one instance while QUpVoipImpl runs, which
 * signs the account in and places calls, reporting call states back. The Linphone engine is native
 * and not in this build, so there is no core: sign-in is kept, and a call is only logged.
 */
class LinphoneHelper(
    private val context: Context,
    private val userAgent: String,
    private val stateChanged: (Call.State, Call) -> Unit,
    private val stateLog: (String) -> Unit,
    private val config: VoipConfig?
) {

    companion object {
        private var instance: LinphoneHelper? = null

        @JvmStatic
        fun getInstance(): LinphoneHelper? = instance

        @JvmStatic
        fun isReady(): Boolean = instance != null

        @JvmStatic
        fun getCore(): Core? = instance?.core

        @JvmStatic
        fun stopVoip() {
            instance?.logout()
        }
    }

    private val core: Core? = null
    private var username: String? = null
    private var domain: String? = null

    init {
        instance = this
        stateLog("$userAgent: no SIP engine in this build")
    }

    fun login(username: String?, password: String?, domain: String?, displayName: String?, lang: String?) {
        this.username = username
        this.domain = domain
        stateLog("login $username@$domain")
    }

    fun logout() {
        username = null
        domain = null
    }

    fun makeCall(remoteSipAddr: String, myNumber: String?, bookId: String?) {
        stateLog("call $remoteSipAddr from $myNumber (booking $bookId): no SIP engine")
    }

    fun shutdown() {
        logout()
        if (instance === this) instance = null
    }
}
