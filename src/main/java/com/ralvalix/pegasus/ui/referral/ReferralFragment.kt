/*
 * Lets the passenger type a friend's referral code and apply it, or skip, through
 * ReferralViewModel. The model's joined and refused LiveData drive the screen, and next() picks
 * where to go by how the host activity was started.
 */
package com.ralvalix.pegasus.ui.referral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.gojo.customer.R
import com.ralvalix.pegasus.ui.home.HomeActivity
import javax.inject.Inject
import unnamed.BaseFragment
import unnamed.addTextWatcher
import unnamed.setClickLogger
import unnamed.showErrorToastRes

/**
 * A friend's referral code: applied, or skipped. After sign-up ("isFromEditProfile") the passenger
 * goes on to the home screen; from the refer screen, back to it with RESULT_OK.
 */
class ReferralFragment @Inject constructor() : BaseFragment<ReferralViewModel>(R.layout.referral_frag) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.enter_code_to_get_bonus))
        val edtCode = view.findViewById<EditText>(R.id.edtReferralCode)
        val btnApply = view.findViewById<Button>(R.id.btnApply)
        // Disabled at start because the watcher only reacts to later edits.
        btnApply.isEnabled = false
        // Text that is only whitespace, e.g. "  ", trims to empty and keeps Apply off.
        edtCode.addTextWatcher { btnApply.isEnabled = it.trim().isNotEmpty() }
        btnApply.setClickLogger { viewModel!!.applyCode(edtCode.text.toString().trim()) }
        view.findViewById<View>(R.id.tvSkip).setClickLogger { viewModel!!.skip() }
        viewModel!!.joined.observe(viewLifecycleOwner) { next() }
        // A null refusal (no ApiException code) reads as the server being down; any code reads as
        // an invalid referral code.
        viewModel!!.refused.observe(viewLifecycleOwner) {
            activity?.showErrorToastRes(if (it == null) R.string.error_server_unavailable else R.string.error_referral_code_invalid, false)
        }
    }

    private fun next() {
        val activity = activity ?: return
        // An absent extra counts as false, so the caller gets RESULT_OK.
        if (activity.intent.getBooleanExtra("isFromEditProfile", false)) {
            startActivity(Intent(activity, HomeActivity::class.java))
        } else {
            activity.setResult(Activity.RESULT_OK)
        }
        activity.finish()
    }
}
