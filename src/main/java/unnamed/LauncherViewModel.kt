/*
 * Drives app launch. fetchRemoteConfig and loadConfig each run one request on an IO coroutine, to
 * store a region domain and to set the log level. checkFleetCode checks the stored fleet. If the
 * fleet is active it calls checkReferrer, which builds the login JSON and submits it. Results are
 * posted as integer codes to the status LiveData2 returned by getStatus. checkFleetCode stores
 * lastLocation, and checkReferrer reads it later to add the geo field.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class LauncherViewModel @Inject constructor() : AppViewModel() {

    // 定位信息
    var lastLocation: Location? = null
    /**
     * Codes posted here: -2 means no fleet is stored, -1 means a request failed or returned no
     * response, 12 means the fleet is missing or inactive, and 3 means no account is saved.
     */
    private val status = LiveData2<Int>()

    fun getStatus(): LiveData2<Int> {
        return status
    }

    fun fetchRemoteConfig() {
        launchRequest(
            CoroutineScope(Dispatchers.IO),
            {
                repository.fetchRegionsByCode("gojo_p")
            },
            onSuccess = {
                if (it.reset) {
                    // A reset response clears the stored config by saving null instead of the
                    // returned domain.
                    saveConfig(null)
                } else {
                    saveConfig(it.domain)
                }
            },
        )
    }


    /**
     * 获取应用配置并设置日志级别
     */
    fun loadConfig() {
        // The platform name is sent as the fleet id, and the level from the response configures
        // Logger.
        val fleetId = repository.getPlatformName()
        launchRequest(
            CoroutineScope(Dispatchers.IO),
            {
                repository.fetchCouponDetails(fleetId)
            },
            onSuccess = {
                Logger.configure(it.getLevel(), false)
            },
        )
    }

    /**
     * 校验车队代码，车队有效时继续登录流程
     */
    fun checkFleetCode(context: Context, location: Location?) {
        // Overwritten on every call, including with null, so a later checkReferrer sends only the
        // location from the latest check.
        this.lastLocation = location
        val fleetId = repository.getPlatformName()
        // TextUtils.isEmpty is true for null or "", so no request is made without a fleet.
        if (TextUtils.isEmpty(fleetId)) {
            status.setValue(-2)
            return
        }
        val data = PermissionUtils.getCountryRegion(context)
        applyRegionConfig(location, context)
        launchRequest(
            viewModelScope,
            {
                val client = getFleetId()
                val name = fleetId
                // client is the value of getFleetId, which returns the auth token, and name is the
                // platform name.
                repository.fetchLocationAddress(client, name, data, location, "gojo_p")
            },
            { r ->
                hideLoading()
                val oc = r.data
                val integer = 12
                // A null fleet and an inactive fleet both post 12. Only an active fleet goes on to
                // build the login.
                if (oc == null) {
                    status.setValue(integer)
                } else if (!oc.isActive) {
                    status.setValue(integer)
                } else {
                    checkReferrer(context)
                }
            },
            onError = { error -> status.setValue(-1) }
        )
    }

    /**
     * 构建登录参数并提交
     */
    fun checkReferrer(context: Context) {
        val account = repository.getCurrentAccount()
        // Without a saved account, code 3 is posted and no login is sent.
        if (account == null) {
            status.setValue(3)
            return
        }
        val userLogin = account.getUserLogin(context)
        val fleetId = repository.getPlatformName()
        // When the saved account belongs to another fleet, the stale reLogin and verifyCode fields
        // are dropped and the new fleetId is set. Notifications are re-enabled and the fleet data
        // is cleared before the login is submitted.
        if (account.fleetId != fleetId) {
            userLogin.remove("reLogin")
            userLogin.remove("verifyCode")
            userLogin.putJsonValue("fleetId", fleetId)
            repository.setNotificationsEnabled(true)
            repository.clearFleetData()
        }
        if (lastLocation != null) {
            // geo is ordered longitude first. For example, latitude 31.9 and longitude 35.9 give
            // [35.9, 31.9].
            val array = mutableListOf<Double>()
            array.add(lastLocation!!.longitude)
            array.add(lastLocation!!.latitude)
            userLogin.put("geo", JSONArray(array))
        }
        viewModelScope.launch {
            val locationSettings = repository.getLocationSettings()
            // getActive() == true treats a null flag as inactive. In that case no request is made
            // and submitQueries gets a null response.
            if (locationSettings != null && locationSettings.getActive() == true) {
                val r: ConnectResponse? = networkBoundResource {
                    repository.sendFeedback(userLogin)
                }
                val mqttConfig: ConnectResponse.MqttConfig? = r?.getMqttCertificate()
                // Stored even when null, so an empty response or one without certificates clears
                // the previous settings.
                repository.setServerSettings(mqttConfig)
                if (mqttConfig != null) {
                    // Certificates are set up only when both the certificate key and the private
                    // key are non-empty.
                    if (!mqttConfig.getCertificateKey().isNullOrEmpty() && !mqttConfig.getPrivateKey().isNullOrEmpty()) {
                        MqttManager.initCertificate(
                            context,
                            mqttConfig.getCertificateKey(),
                            mqttConfig.getPrivateKey(),
                            mqttConfig.getClientId()
                        )
                    }
                }
                // Checked after the MQTT settings are stored, so a failed request still leaves
                // them set to null.
                if (r == null) {
                    status.setValue(-1)
                    return@launch
                }
                submitQueries(userLogin, r)
                return@launch
            }
            submitQueries(userLogin, null)
        }
    }

    fun isLoggedIn(): Boolean {
        return repository.isDarkMode()
    }

    fun getFleetId(): String {
        // Returns the auth token, which checkFleetCode sends as the client.
        return repository.getAuthToken()
    }

    fun getLoginInfo(): UserInfo? {
        return repository.getCurrentAccount()
    }

    private fun applyRegionConfig(
        location: Location?,
        context: Context
    ) {
        // 仅当应用名为 gojosg_p 时按位置应用地区配置
        if (location == null || "gojo_p" != "gojosg_p") {
            return
        }
        val currentLanguageEn: String? =
            LanguageUtils.getCurrentLanguage(context)
        LanguageUtils.setCurrentLanguage(currentLanguageEn)
        val geoRegion: String
        val latLng = LatLng(location.latitude, location.longitude)
        val jordanAssetName = "jordan_polygon.txt"
        // The point is tested against the polygon asset. If it falls inside, the "jordan" key is
        // used. Otherwise the key comes from the repository token value.
        val isJordan = GeoUtils.isInPolygon(context, latLng, jordanAssetName)
        if (isJordan) {
            geoRegion = "jordan"
        } else {
            geoRegion = repository.getTokenValue()
        }
        val regionCfg = LanguageUtils.getRegionConfigs()
        // Locale.ROOT keeps the lowercase key the same on every device locale.
        val regionKey: String = geoRegion.lowercase(Locale.ROOT)
        val regionItem = regionCfg.get(regionKey)
        if (regionItem == null) {
            return
        }
        // Entries are read by position: 0 is the URL, 1 the secret, 2 the country code, 3 the
        // token and 4 the payload.
        val selectionPayload = regionItem[4]
        val authToken = regionItem[3]
        val countryCode = regionItem[2]
        val secret = regionItem[1]
        val apiUrl = regionItem[0]
        repository.saveRegionConfig(
            apiUrl,
            secret,
            countryCode,
            authToken,
            selectionPayload
        )
    }

    fun saveConfig(config: LocationUpdate?) {
        repository.saveEvent(config)
    }


    /**
     * The response is null when location settings are inactive, and the listener passed is an
     * empty object.
     */
    fun submitQueries(queries: JSONObject?, response: ConnectResponse?) {
        repository.onRequestResult(queries, object : ConnectResponse.ConnectListener {
        }, response)
    }
}
