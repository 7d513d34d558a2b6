/*
 * Drives a phone-number sign-in screen: it loads the country list and a default or stored country,
 * tracks which of four numbered steps the screen is on, and sends the sign-in data to the
 * repository. Country data flows from PermissionUtils on an IO coroutine into a master list and a
 * filterable holder, while the selection comes from stored JSON, the device region or resources.
 * verifyPhone checks a number and emits numeric result codes. submitSignIn or the referrer path
 * builds the final request and hands it to submitRequest, sometimes after an MQTT certificate
 * fetch. onAttach starts the country loading.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mivitra.lib.library.QUpReferrer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class SignInViewModel @Inject constructor() : BaseViewModel() {

    private lateinit var phoneNumberUtil: PhoneNumberUtil

    /**
     * Unfiltered master list that filterCountries always searches. Filtering it rather than
     * countryList means each new query starts from every country, not from the previous result.
     */
    private val countries: MutableList<Country> = mutableListOf()
    /**
     * Country list the screen observes. It holds either the full list or the latest filter result.
     */
    private lateinit var countryList: LiveData2<List<Country>>

    /**
     * Screen step: 1 phone entry, 2 code, 3 OTP, 4 done, as set by the setStep methods below.
     */
    private lateinit var step: LiveData2<Int>

    private lateinit var selectedCountry: LiveData2<Country>

    val storedStrings = LiveData2<Array<String?>>()

    /**
     * Becomes true in onAttach once country loading has been started. The list itself may still
     * arrive later from the IO coroutine.
     */
    private val ready = LiveData2<Boolean>()

    /** Set once the sign-in terms are ready to show. */
    val termsInfo = LiveData2<Boolean>()

    /**
     * Each of these four properties reads the repository on every access. Nothing is cached in the
     * view model.
     */
    val userProfile: AccountSettings
        get() = repository.getSecuritySettings()

    val authInfo: PricingSetting
        get() = repository.getPricing()

    val requestFactory: UserInfo
        get() = repository.getCurrentAccount()

    val isVerified: Boolean
        get() = repository.isDarkMode()

    init {
        phoneNumberUtil = PhoneNumberUtil.getInstance()
        step = LiveData2()
        countryList = LiveData2()
        selectedCountry = LiveData2()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        initCountries(context)
        ready.value = true
    }

    fun getAllCountries(): LiveData2<List<Country>> {
        return countryList
    }

    fun getSelectedCountry(): LiveData2<Country> {
        return selectedCountry
    }

    fun getCurrentStep(): LiveData2<Int> {
        return step
    }

    fun getReadyState(): LiveData2<Boolean> {
        return ready
    }

    /**
     * Back-style navigation. From step 1 it jumps to 4, and from 2 or 3 it returns to 1, both
     * returning true. For a null step or step 4 it returns false and changes nothing.
     */
    fun handleStep(): Boolean {
        val value = step.value
        return when {
            value == 1 -> {
                setStepDone()
                true
            }
            value == 2 || value == 3 -> {
                setStepPhone()
                true
            }
            else -> false
        }
    }

    fun callApiGetUserInfo(context: Context, ss: Array<String?>) {
        showLoading()
        // The push token is read only with phone permission granted. A thrown error is printed and
        // turned into null, so the device id below is used instead.
        val id = if (PermissionUtils.hasPhonePermission(context)) {
            runCatching {
                FirebaseInstanceId.getInstance().token
            }.onFailure {
                it.printStackTrace()
            }.getOrNull()
        } else  null
        val token = if (id.isNullOrEmpty()) {
            PermissionUtils.getDeviceId(context)
        } else {
            id!!
        }
        val obj = UserInfo.create(
            context,
            ss[1], ss[2],
            token,
            repository.getPlatformName(),
            PermissionUtils.getDeviceId(context)
        )
        // ss[0], ss[1] and ss[2] are the stored referrer values. A non-empty ss[1] means the phone
        // is already known, so the request goes out at once. Otherwise ss[0] is sent as the
        // referral token to fetch the phone first.
        if (!ss[1].isNullOrEmpty()) {
            submitRequest(obj)
        } else {
            obj.put("referralToken", ss[0])
            launchRequest(viewModelScope,
                block = {
                    repository.fetchDriverInfo(obj)
                },
                onSuccess = { response ->
                    if (response.returnCode == 1) {
                        // A missing info or number, or a returnCode other than 1, clears the
                        // stored referrer so checkReferrer will not start this path again. A
                        // network failure only hides loading and keeps the referrer.
                        if (response.info == null || response.number == null) {
                            hideLoading()
                            QUpReferrer.clear(context)
                        } else {
                            // The fetched phone is saved and then attached as {country, number}
                            // before the same request object is submitted.
                            QUpReferrer.savePhone(context, response.number, response.country)
                            val jsonPhone = JSONObject().apply {
                                put("country", response.country)
                                put("number", response.number)
                            }
                            obj.put("phone", jsonPhone)
                            submitRequest(obj)
                        }
                    } else {
                        hideLoading()
                        QUpReferrer.clear(context)
                    }
                },
                onFailure = {
                    hideLoading()
                }
            )
        }
    }

    fun callApiMqttConfig(
        context: Context,
        obj: JSONObject
    ) {
        // The certificate is stored even when it is null. MqttManager is initialised only when
        // both keys are non-empty. The sign-in request is submitted on every success, with this
        // response attached.
        launchRequest(viewModelScope,
            block = {
                repository.sendFeedback(obj)
            },
            onSuccess = { response ->
                val mqttCertificate = response.mqttCertificate
                repository.setServerSettings(mqttCertificate)
                if (mqttCertificate != null
                    && !mqttCertificate.certificateKey.isNullOrEmpty()
                    && !mqttCertificate.privateKey.isNullOrEmpty()) {
                    MqttManager.initCertificate(
                        context,
                        mqttCertificate.certificateKey,
                        mqttCertificate.privateKey,
                        mqttCertificate.clientId
                    )
                }
                submitRequest(obj, response)
            },
            onFailure = {
                showError()
            }
        )
    }

    fun reset() {
        repository.refreshSession()
    }

    /** The user put off the offered update (stored with AppRepository.setUpdateCheck). */
    fun isUpdateSkipped(): Boolean = prefs().isWlblUpdate()

    /**
     * Returns true and starts the referrer request only when a referral token (ss[0]) is stored.
     * With false, the caller takes the normal flow.
     */
    fun checkReferrer(context: Context): Boolean {
        val ss = QUpReferrer.getReferrer(context)
        return if (!ss[0].isNullOrEmpty()) {
            callApiGetUserInfo(context, ss)
            true
        } else {
            false
        }
    }

    /**
     * ss[1] holds the Country JSON written by submitSignIn. Both entries must be non-null. The
     * rebuilt Country gets a "name,ISO,code" string plus the stored number, and the raw pair is
     * published in storedStrings.
     */
    fun loadStoredCountry() {
        val ss = repository.getClientScopes()
        if (ss[0] != null && ss[1] != null) {
            val cs = Gson().fromJson(ss[1], Country::class.java)
            selectedCountry.value = Country(
                "${cs.mName},${cs.mCountryISO},${cs.mCountryCode}",
                cs.mNum
            )
            storedStrings.value = ss
        }
    }

    fun loadCountries(context: Context) {
        // The list is read on IO. All holder and list writes happen back on Main, so observers and
        // filterCountries see a consistent list.
        CoroutineScope(Dispatchers.IO).launch {
            val(jCountries, jCodeCountries) = PermissionUtils.getCountries(context)

            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(jCountries)
                countryList.value = jCountries

                // Without a selection, the device region is turned into a calling code, for
                // example region "US" gives code 1. The default is then the entry with mPriority 0
                // among the countries sharing that code, which is null if none has priority 0. If
                // no country has that code, a Country from resources is used.
                if (selectedCountry.value == null) {
                    val region = PermissionUtils.getCountryRegion(context)
                    val code = phoneNumberUtil.getCountryCodeForRegion(region)
                    val jDefaultCountry =
                        if (jCodeCountries[code] != null) {
                            jCodeCountries[code]?.find { jCountry -> jCountry.mPriority == 0 }
                        } else {
                            Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                        }
                    selectedCountry.value = jDefaultCountry
                } else {
                    // The existing selection is written back to the holder unchanged.
                    val value = selectedCountry.value
                    selectedCountry.value = value
                }
            }
        }
    }

    fun initCountries(context: Context) {
        // The early return keeps repeated onAttach calls from reloading. When a stored country
        // exists, loadStoredCountry sets it synchronously, so loadCountries keeps it instead of
        // picking a default.
        if (selectedCountry.value != null) {
            return
        }

        loadStoredCountry()

        loadCountries(context)
    }

    private fun submitRequest(obj: JSONObject, me: ConnectResponse? = null) {
        // Hands over an anonymous ConnectListener with no overrides, together with the optional
        // MQTT config response.
        repository.onRequestResult(obj, object : ConnectResponse.ConnectListener {}, me)
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        setStepPhone()
    }

    fun filterCountries(newText: String) {
        // Matching is case-insensitive on name or country-code text. An empty query matches every
        // country, since every string contains "". A null mName or mCountryCodeStr throws.
        countryList.value = countries.filter { country ->
            (country.mName!!.lowercase(Locale.US).contains(newText.lowercase(Locale.US))
                    || (country.mCountryCodeStr!!.lowercase(Locale.US)
                .contains(newText.lowercase(Locale.US))))
        }
    }

    fun onPermissionsResult(context: Context, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked. Clearing the selection first is needed, because
        // initCountries returns at once while a country is selected.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val ss = repository.getClientScopes()
            if (ss[0] == null) {
                // No stored country: reset the selection and load it again
                selectedCountry.clear()
                initCountries(context)
            }
        }
    }

    fun setStepOtp() {
        step.value = 3
    }

    fun setStepPhone() {
        step.value = 1
    }

    fun setStepCode() {
        step.value = 2
    }

    fun setStepDone() {
        step.value = 4
    }

    fun submitSignIn(
        phone: String, ime: String,
        regId: String, verifyCode: String?, backupVerifyCode: String?,
        context: Context, referrer: String?,
        campaign: String?, idToken: String?
    ) {
        showLoading()
        val country = selectedCountry.value
        val obj = UserInfo.create(
            context,
            phone.replace(Regex("[^0-9]"), ""),
            country?.mCountryISO,
            regId,
            repository.getPlatformName(),
            ime, null, referrer, campaign
        )

        with(obj) {
            put("verifyCode", verifyCode)
            put("idToken", idToken)
            put("backupVerifyCode", backupVerifyCode)
            put("source", QUpReferrer.getSource(context))
        }

        // The selected country is stored as JSON next to the phone. This is the string
        // loadStoredCountry parses back later.
        val savedName = Gson().toJson(country)
        repository.saveVerificationPhone(phone, savedName)
        val serverSettings = repository.getLocationSettings()
        // An active location setting routes the request through callApiMqttConfig, which submits
        // it after the certificate call. A null setting submits directly.
        if (serverSettings?.active == true) {
            callApiMqttConfig(context, obj)
        } else {
            submitRequest(obj)
        }
    }

    /**
     * Verifies the phone number, sending the verify code instead of the ime when one is given.
     * @param phone input phone number
     * @param ime ime value
     * @param verifyCode verify code (optional)
     * @return live data of the result code
     */
    fun verifyPhone(
        phone: String,
        ime: String,
        verifyCode: String?
    ): LiveData<Int> {
        // The block runs once the returned LiveData has an active observer. Without a selected
        // country, the ISO is sent as an empty string.
        return liveData {
            showLoading()
            val jsonPhone = HashMap<String, String>().apply {
                put("number", phone.replace(Regex("[^0-9]"), ""))
                put("country", selectedCountry.value?.mCountryISO ?: "")
            }
            val params = HashMap<String, Any>().apply {
                put("phone", jsonPhone)
                if (verifyCode.isNullOrEmpty()) {
                    put("ime", ime)
                } else {
                    put("verifyCode", verifyCode)
                }
            }
            runCatching {
                // The second argument tells the repository whether this is the code check (true)
                // or the first phone submission (false).
                val response = repository.fetchPaymentOptions(params, !verifyCode.isNullOrEmpty())
                hideLoading()
                if (verifyCode.isNullOrEmpty()) {
                    // the account's phone (the User row's social phone, which the personal info shows)
                    UserCardDao.INSTANCE.setSocialPhone(prefs().writableDatabase, response.phone)
                    emit(2) //Waiting for verifyCode
                } else {
                    emit(1) //Valid phone
                }
            }.onFailure { throwable ->
                if (throwable is ApiException) {
                    hideLoading()
                    when (throwable.code) {
                        "INVALID_PHONE_NUMBER" -> emit(-2) //Invalid phone number
                        "EXISTED_PHONE" -> emit(-3) //Duplicated phone
                        "PHONE_HAS_BEEN_BIND" -> emit(-4) //Phone already bound
                        "INVALID_VERIFY_CODE" -> emit(-5) //Invalid verify code
                        else -> showError()
                    }
                } else {
                    showError()
                }
            }
        }
    }

    companion object {}


    /** Ends loading and tells the screen that a request failed (it shows the connection error). */
    private fun showError() {
        hideLoading()
        errors.value = null
    }

    /** Opens the sign-in on its welcome step, with the fleet's terms. */
    fun loadData() {
        // Step 4 is the same value handleStep sets when leaving step 1.
        termsInfo.value = true
        setStepDone()
    }
}
