package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Links the user to a company as its traveller (/api/v3/corporate/register_traveler) or removes
 * the link (/api/v3/corporate/remove_traveler); [done] says when either is through.
 */
class CorporateInfoViewModel @Inject constructor(private val form: BookingState) : AppViewModel() {

    val done = LiveData2<Boolean>()

    fun registerTraveler(company: Any) {
        showLoading()
        launchRequest(viewModelScope, { repository.registerTraveler(company.toHashMapGson()) }, {
            hideLoading()
            // the user's link as the account screen reads it (stored, as the traveller info stores it)
            it.passengerInfo?.corporateId?.let { id -> repository.setCorporateDepartment(id, it.corporateInfo?.status ?: 0) }
            done.value = true
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    fun removeTraveler() {
        val params = HashMap<String, Any>()
        params["corporateId"] = repository.getCorporateId() ?: ""
        showLoading()
        launchRequest(viewModelScope, { repository.removeCorporateInfo(params) }, {
            hideLoading()
            repository.setCorporateDepartment("", 0)
            // no longer a company's traveller: the booking goes as personal, whatever the Business page applied
            form.isCorporate = false
            done.value = true
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }
}
