/*
 * Decides where a user who opens the referral screen goes. If the view model allows referrals, the
 * injected ReferralFragment fills contentFrame when canAccessHome agrees; otherwise HomeActivity
 * starts and this activity finishes. If referrals are not allowed, any referral code in the
 * launching deep link is saved with QUpReferrer, then LauncherActivity starts and this activity
 * finishes.
 */
package com.ralvalix.pegasus.ui.referral

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import unnamed.ActivityUtils
import com.mivitra.lib.library.QUpReferrer
import dagger.Lazy
import javax.inject.Inject

/**
 * Referral activity, extends [AppActivity2]
 */
class ReferralActivity @Inject constructor() : AppActivity2<ReferralViewModel>() {

    companion object {
        private const val REFERRAL_DEEPLINK = "referral"
    }

    @JvmField @Inject var fragmentProvider: Lazy<ReferralFragment>? = null

    override fun getLayoutResId(): Int =
        R.layout.referral_act

    override fun getViewModelClass() =
        ReferralViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(viewModel!!.isReferralAllowed()) {
            if(canAccessHome()) {
                supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ActivityUtils.addFragment(this,
                    fragmentProvider?.get() as Fragment, R.id.contentFrame)
            } else {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        } else { //Open launch activity
            val dataString = intent?.dataString
            if (!dataString.isNullOrEmpty()) {
                val deepLinkUri = Uri.parse(dataString.trim())
                // The host must be non-null here. The prefix test is case-sensitive and checks
                // only the start, so a host such as referralinvite also matches.
                if (deepLinkUri.host!!.startsWith(REFERRAL_DEEPLINK, false)) {
                    // This takes the first path segment other than "/", so a path of /abc gives
                    // abc. With no segments, an empty code is saved.
                    val code = deepLinkUri.pathSegments.firstOrNull { it != "/" } ?: ""
                    QUpReferrer.saveReferralCode(this, code)
                }
            }

            startActivity(Intent(applicationContext, LauncherActivity::class.java))
            finish()
        }
    }

    /**
     * Returns false when both the referral response and the credit info have expired dates.
     * Otherwise it needs a pending referral or an active user, no referral code, and a status of
     * 0. For example, an expired reward with unexpired credit, a pending referral, no code and
     * status 0 gives true.
     */
    fun canAccessHome(): Boolean {
        var areCreditsExpired = false
        var isRewardsExpired = false
        val referralReward = viewModel!!.getReferralResponse()
        if(referralReward != null && referralReward.isExpireDate()) areCreditsExpired = true
        val referralCredit = viewModel!!.getCreditInfo()
        if(referralCredit != null && referralCredit.isExpireDate()) isRewardsExpired = true

        return if(areCreditsExpired && isRewardsExpired) {
            false //Since credits and rewards are expired
        } else {
            if(viewModel!!.isReferralPending() || viewModel!!.isUserActive()) {
                if(viewModel!!.hasReferralCode()) {
                    false
                } else if(!viewModel!!.isReferralPending() && !viewModel!!.isUserActive()) {
                    true
                } else {
                    viewModel!!.getStatus() == 0
                }
            } else {
                false
            }
        }

    }




}
