package com.ralvalix.pegasus.ui.referral

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import unnamed.ApiException
import unnamed.AppViewModel
import unnamed.FleetInfoStore
import unnamed.LiveData2
import unnamed.Referral
import unnamed.ReferralResponse
import unnamed.UserInfo
import unnamed.launchRequest

/**
 * Entering a friend's referral code after sign-up (/api/v3/referral/apply_code) or skipping it
 * (/api/v3/skip_referral). The referral the passenger joined is stored (referral info model); while
 * there is none, the code may still be entered.
 */
class ReferralViewModel @Inject constructor() : AppViewModel() {

    /** The referral joined (or skipped): the screen moves on. */
    val joined = LiveData2<Referral>()

    /** The server did not take the code (its error code), or null when there was no answer. */
    val refused = LiveData2<String?>()

    /** A code can be entered: the passenger is signed in and the fleet's referral is on. */
    fun isReferralAllowed(): Boolean = repository.getCurrentAccount() != null &&
        FleetInfoStore.instance.isReferralEnabled(prefs().writableDatabase)

    fun getReferralResponse(): ReferralResponse? = prefs().getReferralResponse()

    fun getCreditInfo(): UserInfo.CreditInfo? = repository.getCreditInfo()

    /** No referral is joined or skipped yet. */
    fun isReferralPending(): Boolean = repository.getReferral() == null

    /** The passenger referral programme is on. */
    fun isUserActive(): Boolean = getCreditInfo()?.isActive == true

    fun hasReferralCode(): Boolean = !repository.getReferral()?.referralCode.isNullOrEmpty()

    fun getStatus(): Int = repository.getReferral()?.returnCode ?: 0

    fun applyCode(code: String) {
        showLoading()
        val params = HashMap<String, Any>()
        params["code"] = code
        launchRequest(viewModelScope, { repository.checkReferralCode(params) }, {
            hideLoading()
            repository.setReferralCode(it)
            joined.value = it
        }, onError = {
            hideLoading()
            refused.value = (it as? ApiException)?.code
        })
    }

    fun skip() {
        showLoading()
        launchRequest(viewModelScope, { repository.skipReferral() }, {
            hideLoading()
            repository.setReferralCode(it)
            joined.value = it
        }, onError = {
            hideLoading()
            refused.value = (it as? ApiException)?.code
        })
    }
}
