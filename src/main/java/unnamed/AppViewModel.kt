/*
 * Base view model shared by the app's screens, holding an injected repository and LiveData streams
 * for loading, errors, banners and saved places. Share requests build a URL from comma-separated
 * tokens, then either open the system share sheet or first fetch a short link that is shared when
 * it arrives. Banner loading is gated by limits from the vehicle type, per-type counters and
 * timestamps held in static fields of AppActivity2, and email verification. Requests start through
 * launchRequest with success and optional error callbacks. The repository must be injected before
 * nearly any method runs, and onCleared resets the flag, disposables and share helper.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import unnamed.ShareLinkClient.ShareLinkClientFactory
import unnamed.launchTask as launchRequest
import java.net.URLDecoder
import java.net.URLEncoder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import org.json.JSONObject

abstract class AppViewModel : ViewModel() {

    /**
     * Being lateinit, reading this before injection throws UninitializedPropertyAccessException;
     * isInitialized lets callers check first.
     */
    @Inject
    lateinit var repository: AppRepository

    /**
     * Created lazily and cached by getShareLinkHelper, and released in onCleared.
     */
    var shareHelper: ShareLinkHelper? = null
    val loading = LiveData2<Boolean>()
    val errors = LiveData2<Throwable>()
    val banners = LiveData2<List<Banner>>()
    val popupState = LiveData2<PopupState>()

    /**
     * Read and written only through getShareTextFlag and setShareTextFlag; onCleared sets it back
     * to true.
     */
    private var isFirstRun = true
    /**
     * Filled by addDisposable and cleared in onCleared, so subscriptions end with the view model.
     */
    private val disposables = CompositeDisposable()

    /**
     * A null or empty type is sent as "event"; a null URL or eventId is sent as an empty string.
     */
    fun getShortLink(originUrl: String?, eventId: String?, type: String? = null, context: Context) {
        val params = java.util.HashMap<String, Any>()
        params["origin_url"] = originUrl ?: ""
        when {
            type == null || type.isEmpty() -> params["type"] = "event"
            else -> params["type"] = type
        }
        params["eventId"] = eventId ?: ""
        // referralCode() gives an empty code when the repository has no referral info.
        params["referral_code"] = referralCode() ?: ""
        // Loading is hidden on success and on failure, and only the success path shares the
        // returned short_url.
        viewModelScope.launchRequest({ repository.fetchLookups(params) }, { shortLink ->
            hideLoading()
            shareText(shortLink.short_url, context)
        }, onError = {
            hideLoading()
        })
    }

    fun userId(): String? {
        return repository.getCurrentAccount()?.userId
    }

    /**
     * Each known token in constVar appends one query parameter to the decoded URL, and unknown
     * tokens are skipped; for example urlShare "a%3D1" with constVar "USER_TYPE,APP_TYPE" becomes
     * "a=1&userType=driver&appType=driver". The split does not trim, so a token with spaces around
     * it matches nothing.
     */
    fun share(shareModel: ShareModel, context: Context) {
        val urlShare = shareModel.urlShare
        val constVar = shareModel.constVar
        val shareList = constVar?.split(",")
        // Only the exact string "true" selects the short-link path.
        val isShortLink: Boolean = (shareModel.isShortLink == "true")
        var finalUrl: String? = URLDecoder.decode(urlShare, "UTF-8")
        if (shareList != null) {
            for (shareType in shareList) {
                when (shareType) {
                    "USER_TYPE" -> {
                        finalUrl += "&userType=driver"
                    }
                    "FLEET_ID" -> {
                        finalUrl += "&fleetId=${platformName()}"
                    }
                    "REFERRAL_CODE" -> {
                        finalUrl += "&referralCode=${referralCode()}"
                    }
                    "USER_ID" -> {
                        // Only the user id and app name are URL-encoded here; with no account the
                        // parameter is left empty.
                        finalUrl += "&userId=${userId()?.let { URLEncoder.encode(it, "UTF-8") } ?: ""}"
                    }
                    "APP_ID" -> {
                        finalUrl += "&appId=acme_p"
                    }
                    "APP_NAME" -> {
                        finalUrl += "&appName=${URLEncoder.encode(context.getString(R.string.app_name), "UTF-8")}"
                    }
                    "APP_TYPE" -> {
                        finalUrl += "&appType=driver"
                    }
                    else -> {/* do nothing */}
                }
            }
        }
        when (isShortLink) {
            true -> {
                // With eventId null and no type, the short-link request carries eventId "" and
                // type "event".
                getShortLink(finalUrl, null, context = context)
            }
            false -> {
                shareText(finalUrl, context)
            }
        }
    }

    fun pushLanguage(context: Context, language: String) {
        val params = java.util.HashMap<String, Any>()
        try {
            params["language"] = language
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A new IO scope is not cancelled by onCleared, so this request can outlive the view
        // model; its result is ignored.
        CoroutineScope(Dispatchers.IO).launchRequest({ repository.fetchDispatchInfo(params) }, {  })
        // With an account, the session is refreshed before the user login is sent; without one,
        // only the language request is made.
        repository.getCurrentAccount()?.let { account ->
            val userLogin = account.getUserLogin(context)
            repository.refreshSession()
            repository.sendUserLogin(userLogin)
        }
    }

    fun getShareTextFlag() = isFirstRun

    fun setShareTextFlag(flag: Boolean) = run { isFirstRun = flag }

    fun shareText(share: String?, context: Context) {
        // Null or empty text opens nothing; otherwise a chooser titled with share_via offers
        // plain-text targets.
        share?.let {
            if (share.isNotEmpty()) {
                val sendIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_SUBJECT, "")
                    putExtra(Intent.EXTRA_TEXT, share)
                    type = "text/plain"
                }
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)))
            }
        }
    }

    fun showLoading() {
        loading.value = true
    }

    fun clearErrors() {
        // the screens show any value set here as a connection error: only an error held is dropped
        if (errors.value != null) errors.clear()
    }

    /**
     * The token and store flag go out as a JSON object on an IO scope with no success or error
     * callback.
     */
    open fun updateDeviceToken(token: String, isHuawei: Boolean = false) {
        val params = JSONObject()
        params.put("deviceToken", token)
        params.put("isHuawei", isHuawei)
        CoroutineScope(Dispatchers.IO).launchRequest({ repository.syncPreferences(params) })
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Without a vehicle type the limit and delay stay 0, so a type is allowed only while its
     * counter is 0. Example: stopDisplayBannerAfter 3, displayBannerAgainAfter 5 with type "min"
     * gives 5 × 60 × 1000 = 300000 ms, so HOME is allowed while cachedHomeIndex is at most 3 and
     * 300000 ms have passed since bannerDelay. Any type other than "min" counts in seconds.
     */
    fun isBannerAllowed(applyTo: Banner.Type?): Boolean {
        var cachedIndex = 0 /* stopDisplayBannerAfter */
        var delay: Long = 0 /* displayBannerAgainAfter */
        var multiplier = 1000 /* convert to millisecond */
        repository.getVehicleType()?.run {
            cachedIndex = stopDisplayBannerAfter
            if (displayBannerAgainAfterType == "min") {
                delay = displayBannerAgainAfter
                multiplier = 60 * multiplier
            } else {
                delay = displayBannerAgainAfter
            }
        }
        delay *= multiplier
        return when (applyTo) {
            // HOME compares against bannerDelay and OTHER against bannerTimestamp; a null type is
            // never allowed.
            Banner.Type.HOME -> cachedIndex >= AppActivity2.cachedHomeIndex && System.currentTimeMillis() - AppActivity2.bannerDelay >= delay
            Banner.Type.OTHER -> cachedIndex >= AppActivity2.cachedOtherIndex && System.currentTimeMillis() - AppActivity2.bannerTimestamp >= delay
            else -> false
        }
    }

    fun trackNotify(id: String) {
        val header: Map<String, String> = repository.getHeaders()
        val params = HashMap<String, Any>()
        try {
            // Values missing from the repository headers are sent as empty strings.
            params.let {
                it["campaignId"] = id
                // A missing userId or fleetId header is sent as an empty string.
                it["userId"] = header["userId"] ?: ""
                it["fleetId"] = header["fleetId"] ?: ""
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        viewModelScope.launchRequest({ repository.fetchTokenData(params) }, {  })
    }

    fun canShowBanner(applyTo: Banner.Type): kotlin.Boolean {
        // Both the display limits and a verified email are required.
        return isBannerAllowed(applyTo) && repository.hasEmailVerified()
    }

    fun hideLoading() {
        loading.value = false
    }

    fun setLoadingState(isLoading: Boolean) {
        loading.value = isLoading
    }

    /** A request failed: the loading ends and the host shows the connection error. */
    fun showLoadingError() {
        // postValue lets this run off the main thread; the posted error is a bare Throwable with
        // no message.
        loading.postValue(false)
        errors.postValue(Throwable())
    }

    fun handleError() = showLoadingError()

    /** True once the repository has been injected. */
    val isInitialized: Boolean
        get() = ::repository.isInitialized

    /**
     * Drops entries whose available equals "drv"; null when the repository has no list.
     */
    fun availableItems(): List<AppShortcut>? = repository.getBookList()?.filter { it.available !="drv" }

    /**
     * Returns whether a request was started, not whether banners arrived.
     */
    fun loadBanners(applyTo: Banner.Type, location: Location?): Boolean {
        val isAllow = canShowBanner(applyTo)
        if (isAllow) {
            val params = HashMap<String, Any>()
            location?.let {
                // The point is sent as [longitude, latitude]; without a location no geo key is
                // sent.
                params["geo"] = listOf(it.longitude, it.latitude)
            }
            viewModelScope.launchRequest({ repository.fetchCategories(params) }, {
                when (applyTo) {
                    Banner.Type.HOME -> {
                        // The counter grows on every successful response, even when none of its
                        // banners match.
                        AppActivity2.cachedHomeIndex += 1   // increment cache home banner index
                    }
                    Banner.Type.OTHER -> {
                        AppActivity2.cachedOtherIndex += 1   // increment cache other banner index
                    }
                    else -> { }
                }
                // Only banners for the requested type with activate exactly true are published.
                banners.value = it.filter { cat ->
                    (cat.apply == applyTo) && (cat.activate == true)
                }
            })
        }
        return isAllow
    }

    /** The app's stored data (account, settings, saved places). */
    fun prefs(): AppDataRepository = repository.localDataSource

    /** The location request the screens check the device's location settings against. */
    fun locationConfig(): LocationRequest = LocationRequest.create()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        .setInterval(10000)

    fun fleetName(): String = repository.getFleetName()

    fun platformName() = repository.getPlatformName()

    fun helpUrl() = repository.getHelpUrl()

    fun customerName() = repository.getCustomerName()

    fun customerPhone(): String? = repository.getCurrentAccount()?.phoneFormat?.number

    fun maxBooks(): Int = repository.getMaxBooks()

    /**
     * Returns the name of the first active order whose keyName matches, or null.
     */
    fun nameFor(type: String): String? = repository.getActiveOrders().firstOrNull { it.keyName == type }?.name

    fun iconFor(type: String): String? = repository.getActiveOrders().firstOrNull { it.keyName == type }?.icon

    fun fullName(): String {
        val firstName = repository.getCurrentAccount()?.firstName
        val lastName = repository.getCurrentAccount()?.lastName
        // %s prints a missing part as "null", so with no account this gives "null null".
        return String.format("%s %s", firstName, lastName)
    }

    /** The saved places (home, work, ...), loaded into [popupState]; the app shortcuts are built from them. */
    fun favorites(): LiveData2<PopupState> {
        // Each call starts a new request and returns the same LiveData, which receives the result
        // when it completes.
        viewModelScope.launchRequest({ repository.getPlaces(HashMap()) }, { popupState.value = it })
        return popupState
    }

    fun settingItem(key: String): SettingItem? = repository.getMessagesList()?.firstOrNull { it.key == key }

    /**
     * Falls back to an empty string when the repository has no referral info.
     */
    fun referralCode() = repository.getReferralInfo()?.code ?: ""

    open fun attach(context: Context) {}

    override fun onCleared() {
        super.onCleared()
        isFirstRun = true
        disposables.clear()
        shareHelper?.release()
    }

    /**
     * Uses the passed repository rather than the field, and discards the response.
     */
    fun getMapToken(repository: AppRepository) {
        val profileRequest = ProfileRequestBuilder.buildFleetQuery(repository.getFleetName())
        viewModelScope.launchRequest({ repository.fetchFaqItems(profileRequest) })
    }

    fun getShareLinkHelper(context: Context, repository: AppRepository): ShareLinkHelper {
        // The first call builds and caches the helper; later calls return it and ignore the
        // context and repository they pass.
        return shareHelper ?: let {
            val tmpShareLinkHelper = ShareLinkHelper(
                ShareLinkClientFactory.getInstance(context).create(),
                repository.getTopicName(),
                repository.getPlatformName(),
                repository.getDeviceId(),
                "android_v3_acmeride",
                repository.getCountryCodes()
            )
            shareHelper = tmpShareLinkHelper
            tmpShareLinkHelper
        }
    }
}

/** The image server's base URL, as the card list reads it (a view model's own sessionKey comes first). */
val AppViewModel.sessionKey: String?
    get() = prefs().getServerImage()
