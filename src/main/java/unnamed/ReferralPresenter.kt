package unnamed

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import javax.inject.Inject

/**
 * The refer-a-friend screens: the user's own referral code (editing it, /api/v3/referral/edit_code;
 * fixing it before it is first shared, /api/v3/referral/edited_code), the share text
 * (/api/setting/referral_social) and the user's referral state from the stored user info.
 */
class ReferralPresenter @Inject constructor() : AppViewModel() {

    val referralInfoData = LiveData2<EditedCode>()
    val shareInfoData = LiveData2<SocialShareInfo>()
    val editResultData = LiveData2<ReferralResult>()
    val saveResultData = LiveData2<ReferralResult>()
    private val shareContent = LiveEvent<SocialShareInfo>()
    private var lastResult: ReferralResult? = null

    /** The user's code and whether it is fixed (edited) already. */
    val referralInfo: EditedCode?
        get() = repository.getReferralInfo()

    val referralResponse: ReferralResponse?
        @JvmName("referralResponse") get() = prefs().getReferralResponse()

    fun getReferralResponse(): ReferralResponse? = referralResponse

    /** A code can be entered: the passenger is signed in and the fleet's referral is on. */
    fun isReferralAllowed(): Boolean = getUserInfo() != null && isReferralEnabled()

    fun isReferralPending(): Boolean = referralState("isPending")?.asBoolean ?: false

    fun isUserActive(): Boolean = referralState("isActive")?.asBoolean ?: false

    fun getStatus(): Int = referralState("status")?.asInt ?: 0

    val isNewUser: Boolean
        get() = referralState("isNewUser")?.asBoolean ?: false

    val isVerified: Boolean
        get() = referralState("isVerified")?.asBoolean ?: false

    val isDisabled: Boolean
        get() = referralState("isDisabled")?.asBoolean ?: false

    val rewardCount: Int
        get() = referralState("rewardCount")?.asInt ?: 0

    fun getReferralCount(): Int = referralState("referralCount")?.asInt ?: 0

    fun hasReferralCode(): Boolean = !referralState("referralCode")?.asString.isNullOrEmpty()

    fun isReferralEnabled(): Boolean = FleetInfoStore.instance.isReferralEnabled(prefs().writableDatabase)

    fun isReferralCodeEnabled(): Boolean = prefs().getReferralSetting()?.paxReferPax == true

    /** The currencies the referral rewards are paid in (the referer's money rewards). */
    fun getRewardList(): List<Reward>? = getCreditInfo()?.refererGet?.money?.map { Reward(it.currencyISO) }

    fun getCreditInfo(): UserInfo.CreditInfo? = repository.getCreditInfo()

    fun getUserInfo(): UserInfo? = repository.getCurrentAccount()

    /** The fleet's website and logo path, for the exported referral image. */
    fun getAvatarParts(): Array<String?>? = prefs().getWebsiteAndLogo()

    fun getImageBaseUrl(): String = prefs().getServerImage() ?: ""

    /** The referral link's host. */
    fun getShareUrl(): String? = prefs().getReferralDomain()?.takeIf { it.isNotEmpty() }

    /** The fleet's website, when it has no referral host. */
    fun getFallbackUrl(): String? = prefs().getWebsiteAndLogo()[0]?.takeIf { it.isNotEmpty() }

    fun getShareContent(): LiveEvent<SocialShareInfo> = shareContent

    /** The friends referred so far, as the pages of the history came. */
    val historyData = LiveData2<List<ReferralHistoryResponse.Referee>>()
    private var historyEnd = false
    private var historyLoading = false

    /** Loads the first page of the referral history, or with [more] the next one until a page comes short. */
    fun loadHistory(more: Boolean) {
        if (historyLoading || (more && historyEnd)) return
        val loaded = if (more) historyData.value.orEmpty() else emptyList()
        val params = HashMap<String, Any>()
        params["from"] = loaded.size
        params["size"] = HISTORY_PAGE
        historyLoading = true
        launchRequest(viewModelScope, { repository.getReferralHistoryNew(params) }, {
            historyLoading = false
            val page = it.list.orEmpty()
            historyEnd = page.size < HISTORY_PAGE
            historyData.value = loaded + page
        }, onError = {
            historyLoading = false
            errors.value = it
        })
    }

    fun loadReferralInfo() {
        referralInfoData.value = referralInfo
    }

    /** Saves a new code for the user; the answer's code tells how it went. */
    fun saveCode(code: String) {
        showLoading()
        val params = HashMap<String, Any>()
        params["code"] = code
        launchRequest(viewModelScope, { repository.editReferralCode(params) }, {
            hideLoading()
            lastResult = it
            // only a code the server took becomes the user's, fixed: the screen's edit is done (its one toast)
            if (it.code == "CodeUpdatedAlready") updateReferralCode(code) else saveResultData.value = it
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** Stores the code as the user's fixed code and tells the screen the edit is done. */
    fun updateReferralCode(code: String?) {
        repository.setReferralInfo(EditedCode(code, true))
        editResultData.value = lastResult
    }

    /** Fixes the current code on the server; it cannot be edited after. */
    fun shareCode() {
        showLoading()
        val params = HashMap<String, Any?>()
        params["code"] = referralInfo?.code
        launchRequest(viewModelScope, { repository.updateKeyReferralEdited(params, repository.getServerUrl()) }, {
            hideLoading()
            repository.setReferralInfo(it)
            referralInfoData.value = it
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** Asks for the text to share the code with. */
    fun confirmCode(code: String) {
        loadShareContent(code) { shareInfoData.value = it }
    }

    /** Asks for the text to invite friends with. */
    fun requestShareContent() {
        loadShareContent(referralInfo?.code) { shareContent.value = it }
    }

    private fun loadShareContent(code: String?, onLoaded: (SocialShareInfo) -> Unit) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.getContentShareReferral(platformName(), null, null, code, repository.getServerUrl())
        }, {
            hideLoading()
            onLoaded(it)
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** The user's referral state, as the server sent it with the user info and the device stored it. */
    private fun referralState(key: String): JsonElement? =
        (repository.getReferral()?.let { Gson().toJsonTree(it) } as? JsonObject)?.get(key)?.takeIf { !it.isJsonNull }

    /** A currency a referral reward is paid in. */
    class Reward(val iso: String?)

    companion object {
        private const val HISTORY_PAGE = 20
    }
}
