/*
 * Backs a profile screen: it forwards account and settings reads to the inherited repository and
 * runs requests in viewModelScope for the fleet group list, traveller info, social link and
 * unlink, logout, fleet switching and the default tip. Each request brackets its work with
 * beginLoading and finishLoading, and unexpected failures go through notifyError. The
 * launchRequest-based methods report through the LiveEvent fields their getters expose, while the
 * two social methods return their own liveData. That liveData emits 1 on success and negative
 * codes for known API errors. Successes write back to the repository, and logout also clears the
 * injected BookingState.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.net.HttpURLConnection
import retrofit2.HttpException
import javax.inject.Inject
import org.json.JSONObject
import unnamed.UserInfo.SavedUser

class ProfileViewModel @Inject constructor(private val form: BookingState) : AppViewModel() {

    /**
     * The getters below return these LiveEvent objects themselves, so the screen observes the same
     * instances that the request callbacks write to.
     */
    private val logoutEventData = LiveEvent<Void?>()
    private val tipChangedData = LiveEvent<Int>()
    private val travellerInfoData = LiveEvent<CorporateInfoResult>()
    private val notFoundCodeData = LiveEvent<Int>()
    private val groupsData = LiveEvent<List<FleetInfo>>()
    private val switchErrorCodeData = LiveEvent<Int>()
    private val messageData = LiveEvent<String>()
    private val enabledData = LiveEvent<Boolean>()

    /**
     * These reads are forwarded straight to the repository with no caching, so each call sees the
     * repository's current value.
     */
    fun getUserAddress(): String = repository.getUserAddress()

    fun getBookDescription() = repository.getBookDescription()

    fun getSecuritySettings() = repository.getSecuritySettings()

    fun getFeatureFlags() = repository.getRoutingInfo()

    fun getAutoSwitchConfig() = repository.getPaymentMode()

    fun getStatusCode() = repository.getStatusCode()

    fun getCurrentAccount() = repository.getCurrentAccount()

    fun isVerified() = repository.isVerifiedAccount()

    fun isSuccessful() = repository.isSuccessful()

    fun getLogoutEvent() = logoutEventData

    fun getGroups() = groupsData

    fun getMessage() = messageData

    fun getSwitchErrorCode() = switchErrorCodeData

    fun getEnabled() = enabledData

    fun getTravellerInfoResult() = travellerInfoData

    fun getNotFoundCode() = notFoundCodeData

    fun getTipChanged() = tipChangedData

    fun getGroupByAppId() {
        beginLoading()
        launchRequest(viewModelScope, {
            repository.fetchBookList()
        }, { queryInfo ->
            finishLoading()
            getGroups().setValue(queryInfo)
        }, onError = {
            notifyError()
            getGroups().call()
        })
    }

    fun getTravellerInfo() {
        beginLoading()
        launchRequestWithFollowUp(viewModelScope, {
            repository.fetchTranslation()
        }, { result ->
            finishLoading()
            getTravellerInfoResult().setValue(result)
        }, { result ->
            val passengerInfo = result.passengerInfo!!
            // The follow-up needs passengerInfo, its corporateId and corporateInfo to be non-null;
            // it runs after onSuccess, so the result is already published when the department is
            // stored.
            val corporateId = passengerInfo.corporateId!!
            val corporateInfo = result.corporateInfo!!
            val department = corporateInfo.status

            repository.setCorporateDepartment(corporateId, department)

        }, { throwable ->
            finishLoading()
            // Only an HttpException with code 404 takes this branch: it publishes 404 and resets
            // the session, while every other failure shows the generic error.
            if (throwable is HttpException && HttpURLConnection.HTTP_NOT_FOUND == throwable.code()) {
                getNotFoundCode().setValue(HttpURLConnection.HTTP_NOT_FOUND)
                repository.resetSession()
            } else {
                notifyError()
            }
        })
    }

    /**
     * Emits 1 when the link succeeds and -1 for EXISTED_ACCOUNT; a non-SUCCESS return code or any
     * other failure emits nothing, so observers must not wait for a value.
     */
    fun linkToSocial(token: String, userId: String?, provider: String): LiveData<Int> = liveData {
        val data: HashMap<String, Any> = HashMap()
        data["accessToken"] = token
        data["provider"] = provider
        try {
            beginLoading()

            val response = repository.fetchSupportRequests(data)

            finishLoading()

            if (response.returnCode == "SUCCESS") {
                // Appends the new account to the stored SavedUser list and saves it as Gson JSON,
                // e.g. two saved entries become a three-element JSON array; no stored list starts
                // an empty one.
                val suggestedUsers: ArrayList<SavedUser> = repository.getPaymentCards() ?: arrayListOf()
                val social = SavedUser()
                social.userId = userId
                social.provider = provider
                suggestedUsers.add(social)

                repository.setUserEmail(Gson().toJson(suggestedUsers))

                emit(1)
            }
        } catch (throwable: Throwable) {
            if ((throwable as? ApiException)?.code == "EXISTED_ACCOUNT") {
                finishLoading()
                emit(-1)
            } else {
                notifyError()
            }
        }
    }

    fun unLinkedFaceBook(social: SavedUser?): LiveData<Int> = liveData {
        val body: HashMap<String, Any> = HashMap()
        // A null social sends empty strings for both fields, so the request still goes out.
        body["provider"] = social?.provider ?: ""
        body["socialUserId"] = social?.userId ?: ""

        beginLoading()

        try {
            val result = repository.fetchStatusMap(body)

            finishLoading()

            if (result.returnCode == "SUCCESS") {
                val provides = repository.getPaymentCards() ?: arrayListOf()
                // ArrayList.remove uses SavedUser equality; when no equal entry is stored, the
                // list is saved back unchanged and 1 is still emitted.
                provides.remove(social)

                repository.setUserEmail(Gson().toJson(provides))

                emit(1)
            }
        } catch (throwable: Throwable) {
            // NOT_SUPPORT_UNLINK maps to -1 and INVALID_ACCOUNT to -2, and both hide loading
            // themselves; other errors emit nothing.
            when ((throwable as? ApiException)?.code) {
                "NOT_SUPPORT_UNLINK" -> {
                    finishLoading()
                    emit(-1)
                }
                "INVALID_ACCOUNT" -> {
                    finishLoading()
                    emit(-2)
                }
                else -> {
                    notifyError()
                }
            }
        }
    }

    fun logout(context: Context) {
        beginLoading()

        launchRequestWithFollowUp(viewModelScope, {
            // Sends an empty JSON body; local cleanup happens in the follow-up only after the
            // request succeeds.
            repository.fetchVehicleInfo(JSONObject())
        }, {
            finishLoading()
            repository.syncData()
            getLogoutEvent().call()
        }, {
            // The topic name is built from the current fleet id before repository.initialize runs,
            // e.g. fleet "abc" gives "abc_inbox_p"; the empty listeners ignore the result.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("${getFleetId()}_inbox_p")
                    .addOnCompleteListener {
                    }
                    .addOnFailureListener {
                    }
            repository.initialize(context)
            // the booking form goes with the user: the next passenger starts with no places, card or Business page
            form.clear()
        }, {
            notifyError()
        })
    }

    fun connectFleet(context: Context, newFleetId: String) {
        // With no current account this returns silently, without logging out or connecting.
        val userInfo: UserInfo = repository.getCurrentAccount() ?: return

        val inputs = userInfo.getUserLogin(context, newFleetId)

        repository.logout()

        // The listener overrides nothing, so nothing here reacts to the connect result.
        repository.connect(inputs, object : ConnectResponse.ConnectListener {})
    }

    fun switchProvider(context: Context, newFleetId: String) {
        beginLoading()

        val userInfo = repository.getCurrentAccount() ?: return

        val data = userInfo.getUserLogin(context, newFleetId)
        // switchFrom is read before setFleetId runs, so it carries the fleet being left.
        data.put("switchFrom", getFleetId())

        launchRequest(viewModelScope, {
            repository.fetchFinalFare(data)
        }, { query ->
            finishLoading()
            // Only returnCode 1 switches: the new fleet id is stored before connectFleet builds
            // its login inputs. Any other code, e.g. 3, is published unchanged to the switch error
            // code.
            if (query.returnCode == 1) {
                repository.setFleetId(newFleetId)

                connectFleet(context, newFleetId)
                getEnabled().setValue(true)
            } else {
                getSwitchErrorCode().setValue(query.returnCode)
            }
        }, onError = {
            notifyError()
        })
    }

    fun updateTipToServer(tip: Int) {
        beginLoading()
        val params = HashMap<String, Any>()
        // The server takes the tip under the "tips" key; after success the same value is stored
        // locally and published to observers.
        params["tips"] = tip

        launchRequest(viewModelScope, {
            repository.fetchRouteHistory(params)
        }, {
            finishLoading()
            repository.setVersionCode(tip)

            getTipChanged().setValue(tip)
        }, onError = {
            notifyError()
            getTipChanged().call()
        })
    }

    /** The fleet the user is in now. */
    val currentFleetId: String?
        get() = getFleetId()

    /**
     * Both getFleetId and currentFleetId read repository.getPlatformName.
     */
    fun getFleetId(): String? = repository.getPlatformName()

    private fun beginLoading() = showLoading()

    private fun finishLoading() = hideLoading()

    /** Ends loading and tells the screen that a request failed (it shows the connection error). */
    private fun notifyError() {
        hideLoading()
        errors.value = null
    }

    /** Like launchRequest, and after onSuccess hands the result on to followUp as well. */
    private fun <T> launchRequestWithFollowUp(
        scope: kotlinx.coroutines.CoroutineScope,
        block: suspend () -> T,
        onSuccess: (T) -> Unit,
        followUp: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) = scope.launchTask(block, {
        onSuccess(it)
        // followUp gets the same value right after onSuccess, so onSuccess effects such as hiding
        // loading and publishing have happened before it runs.
        followUp(it)
    }, onError)

    /** The user's token (the app token the requests carry), for the account-deletion page. */
    val token: String?
        get() = prefs().getDetailAccountUser()?.accessToken

    /**
     * Yields an empty string rather than null when the repository has no corporate id.
     */
    val corporateId: String
        get() = repository.getCorporateId() ?: ""

    /** The tip (percent) added to the user's rides by default. */
    val defaultTip: Int
        get() = repository.getCurrentAccount()?.tips ?: 0

    /**
     * Read from prefs on each access, not cached.
     */
    val isTipEnabled: Boolean
        get() = prefs().isTipActive()

    /** The fleet lets passengers join a business (corporate) account. */
    val isCorporateEnabled: Boolean
        get() = prefs().isRegAsCorpTraveler()

    /** Signing out while linked to Facebook first revokes its permissions: loading shows meanwhile. */
    fun prepareFacebookUnlink() = beginLoading()
}
