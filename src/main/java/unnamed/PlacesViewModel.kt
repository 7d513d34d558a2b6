/*
 * Loads saved places in one request and sorts them by type into a home place, a work place and a
 * list of other places, each held in its own observable holder for the screen to watch.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import unnamed.Location2.PlaceType
import unnamed.launchTask as launchRequest
import javax.inject.Inject

class PlacesViewModel @Inject constructor() : AppViewModel() {
    private val homeAddress = LiveData2<Location2>()
    private val workAddress = LiveData2<Location2>()
    private val addressList = LiveData2<List<Location2>>()

    fun getHomeAddress(): LiveData2<Location2> {
        return homeAddress
    }

    fun getWorkAddress(): LiveData2<Location2> {
        return workAddress
    }

    fun getAddressList(): LiveData2<List<Location2>> {
        return addressList
    }

    fun loadAddresses() {
        clearErrors()
        viewModelScope.launchRequest({
            val map: HashMap<String, Any?> = HashMap()
            repository.fetchWalletHistory(map)
        }, { response ->
            val addressList: MutableList<Location2> = ArrayList()
            hideLoading()
            // Home and work are cleared first, so a response lacking either leaves it empty; with
            // several places of one type the last one wins, and unmatched types are dropped.
            homeAddress.clear()
            workAddress.clear()
            response.response?.let { places ->
                places.forEach { p ->
                    when (PlaceType.fromType(p.type)) {
                        PlaceType.OTHER -> addressList.add(p)
                        PlaceType.HOME -> homeAddress.setValue(p)
                        PlaceType.WORK -> workAddress.setValue(p)
                        else -> {}
                    }
                }
            }
            this.addressList.setValue(addressList)
        }) {
            // The trailing handler only hides loading, and the held places keep their previous
            // values.
            hideLoading()
        }
    }
}
