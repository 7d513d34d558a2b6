package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** Loads the items sent to (or bought at) each stop of a delivery, one tab per stop. */
class PackageInfoDetailViewModel @Inject constructor() : AppViewModel() {

    /** (tab index, the stop's items) */
    val menuDetails = LiveData2<kotlin.Pair<Int, MenuDetail>>()

    /** The items of the stop's menu, priced in the currency; the result carries the tab index. */
    fun loadMenu(menuData: DeliveryInfo.MenuData, currencyISO: String, index: Int) {
        showLoading()
        val params = HashMap<String, Any>()
        params["currency"] = currencyISO
        params["items"] = menuData.selectedItems ?: ArrayList<HashMap<String, Any>>()
        launchRequest(viewModelScope, {
            repository.getMenuDetail(params)
        }, { menu ->
            hideLoading()
            menuDetails.value = kotlin.Pair(index, menu)
        }, null) { hideLoading() }
    }
}
