package com.ralvalix.pegasus.ui.voip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.gojo.customer.R
import org.linphone.core.Call
import unnamed.LinphoneHelper
import unnamed.setClickLogger
import androidx.appcompat.app.AppCompatActivity

/**
 * The free (VoIP) call screen: who is calling and the call's state, with a button that ends the
 * call. Each state change of the call opens it again with the new state.
 */
class CallActivity : AppCompatActivity() {

    companion object {
        fun createIntent(context: Context, state: Call.State, callerName: String? = null, uuid: String? = null): Intent =
            Intent(context, CallActivity::class.java)
                .putExtra("callState", state)
                .putExtra("callerName", callerName)
                .putExtra("uuid", uuid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.call_act)
        findViewById<TextView>(R.id.btnHangUp).setClickLogger {
            LinphoneHelper.getCore()?.terminateAllCalls()
            finish()
        }
        showState(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showState(intent)
    }

    private fun showState(intent: Intent) {
        val state = intent.getSerializableExtra("callState") as? Call.State
        intent.getStringExtra("callerName")?.let { findViewById<TextView>(R.id.tvCallerName).text = it }
        findViewById<TextView>(R.id.tvCallState).text = state?.name
        // A call that has ended closes the screen.
        if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
            finish()
        }
    }
}
