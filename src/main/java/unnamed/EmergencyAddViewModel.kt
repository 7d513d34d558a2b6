/*
 * Backs a screen that adds, edits and deletes an emergency contact and picks its country calling
 * code. Country data is loaded off the main thread, then the full list is kept in allCountries
 * while countries holds the filtered view that filterCountries recomputes from it. selectedCountry
 * and step drive a two-step flow, where selectCountry stores the choice and moves to step 2. Save,
 * update and delete each show loading, run a repository call through networkBoundResource2 on
 * viewModelScope, dismiss loading on either outcome and publish to the matching LiveData.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.gojo.customer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import javax.inject.Inject

class EmergencyAddViewModel @Inject constructor() : BaseViewModel() {

    val contactSaveResult = LiveData2<Any>()
    val messageRes = LiveData2<Int>()
    val deleteResult = LiveData2<Any>()
    val deleteError = LiveData2<Any>()
    val countries = LiveData2<List<Country>>()
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * Unfiltered master list. filterCountries always searches this rather than countries, so
     * widening a narrowed query brings entries back.
     */
    private val allCountries = ArrayList<Country>()
    val selectedCountry = LiveData2<Country>()
    val step = LiveData2<Int>()
    val initialCountry = LiveData2<Country>()

    /**
     * Countries load only on the first attach, since loadCountriesIfNeeded returns once a country
     * is selected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        loadCountriesIfNeeded(context)
    }

    /**
     * The id may be null and is sent as _id. Success and failure go to separate LiveData so the
     * view can react to each.
     */
    fun deleteContact(id: String?) {
        showLoading()
        val params = HashMap<String, Any?>()
        params["_id"] = id
        networkBoundResource2(viewModelScope, { repository().fetchCartItems(params) }, {
            dismissLoading()
            deleteResult.value = it
        }) {
            dismissLoading()
            deleteError.value = it
        }
    }

    /**
     * When countryCodeEdit is given, the calling code of that region also selects initialCountry.
     */
    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        // getCountries returns a pair: first the country list, then a map from calling code to the
        // countries sharing it. The work runs on IO, and all state is written only after switching
        // to Main.
        CoroutineScope(Dispatchers.IO).launch {
            val pj = PermissionUtils.getCountries(context)
            val countryList = pj.first
            val countryMap = pj.second
            withContext(Dispatchers.Main) {
                allCountries.clear()
                allCountries.addAll(countryList)
                countries.value = countryList
                // A country already chosen is kept, so reloading does not override it. Otherwise
                // the calling code of the device region picks the entry with priority 0, falling
                // back to the resource default when the map has no entry for that code. If entries
                // exist but none has priority 0, country stays null.
                var country: Country? = selectedCountry.value
                if (country == null) {
                    val initialRegion = PermissionUtils.getCountryRegion(context)
                    val key = phoneNumberUtil.getCountryCodeForRegion(initialRegion)
                    val countries = countryMap[key]
                    if (countries != null) {
                        // the entry with priority 0 is the main country for a calling code
                        country = countries.firstOrNull { it.mPriority == 0 }
                    } else {
                        country = Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num)
                        )
                    }
                }

                selectedCountry.value = country

                // Unlike selectedCountry, initialCountry is left unchanged when the mapped entries
                // lack a priority-0 country.
                if (countryCodeEdit != null) {
                    val key = phoneNumberUtil.getCountryCodeForRegion(countryCodeEdit)
                    val countries = countryMap[key]
                    if (countries != null) {
                        countries.firstOrNull { it.mPriority == 0 }?.let { initialCountry.value = it }
                    } else {
                        initialCountry.value = Country(
                            context.getString(R.string.country_line),
                            context.resources.getInteger(R.integer.country_num)
                        )
                    }
                }
            }
        }
    }

    fun loadCountriesIfNeeded(context: Context) {
        if (null != selectedCountry.value) return
        loadCountries(context)
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        showStepTwo()
    }

    fun filterCountries(newText: String) {
        // Matches the name or calling-code string as a case-insensitive substring under Locale.US.
        // An empty query matches every country, because contains of an empty string is true. Names
        // and code strings must be non-null.
        countries.value = allCountries.filter {
            it.mName!!.lowercase(Locale.US).contains(newText.lowercase(Locale.US))
                    || it.mCountryCodeStr!!.lowercase(Locale.US).contains(newText.lowercase(Locale.US))
        }
    }

    fun saveContact(phone: PhoneFormat, name: String, soundEnabled: Boolean) {
        showLoading()
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["name"] = name
        params["autoAlert"] = soundEnabled
        networkBoundResource2(viewModelScope, { repository().fetchLoyaltyInfo(params) }, {
            dismissLoading()
            contactSaveResult.value = it
        }) {
            dismissLoading()
            // Known API error codes map to specific messages; for example, PhoneAlreadyExists
            // gives error_contact_exist. Any other code, or a failure that is not an ApiException,
            // gives error_server_unavailable.
            if (it is ApiException) {
                messageRes.value = when (it.code) {
                    "PhoneFormatInvalid" -> R.string.error_phone_number_invalid
                    "PhoneAlreadyExists" -> R.string.error_contact_exist
                    else -> R.string.error_server_unavailable
                }
            } else messageRes.value = R.string.error_server_unavailable
        }
    }

    /**
     * step holds 1 or 2, and only these two setters and selectCountry write it.
     */
    fun showStepTwo() {
        step.value = 2
    }

    fun showStepOne() {
        step.value = 1
    }

    fun updateContact(emergencyContact: EmergencyContact) {
        showLoading()
        val params = HashMap<String, Any?>()
        // phone must be non-null, and _id is sent along with the editable fields. Failures map to
        // messages the same way as in saveContact.
        params["phone"] = emergencyContact.phone!!
        params["name"] = emergencyContact.name
        params["autoAlert"] = emergencyContact.autoAlert
        params["_id"] = emergencyContact._id
        networkBoundResource2(viewModelScope, { repository().setSoundEnabled(params) }, {
            dismissLoading()
            contactSaveResult.value = it
        }) {
            dismissLoading()
            if (it is ApiException) {
                messageRes.value = when (it.code) {
                    "PhoneFormatInvalid" -> R.string.error_phone_number_invalid
                    "PhoneAlreadyExists" -> R.string.error_contact_exist
                    else -> R.string.error_server_unavailable
                }
            } else messageRes.value = R.string.error_server_unavailable
        }
    }

}
