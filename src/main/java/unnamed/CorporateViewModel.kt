package unnamed

import androidx.lifecycle.viewModelScope
import retrofit2.HttpException
import javax.inject.Inject

/** Joining a company's business account by its id (/api/v3/corporate/check_company_available). */
class CorporateViewModel @Inject constructor() : AppViewModel() {

    private val corporate = LiveData2<CompanyResponse>()
    private val error = LiveData2<Int>()

    fun getCorporate(): LiveData2<CompanyResponse> = corporate

    /** The HTTP code of a failed check (404: no such company), -1 when there was no answer. */
    fun getError(): LiveData2<Int> = error

    fun submitCompanyId(companyId: String) {
        showLoading()
        val params = HashMap<String, Any>()
        params["companyId"] = companyId
        viewModelScope.launchTask({ repository.checkCorporateAvailable(params) }, {
            hideLoading()
            corporate.value = it.response
        }) {
            hideLoading()
            error.value = (it as? HttpException)?.code() ?: -1
        }
    }
}
