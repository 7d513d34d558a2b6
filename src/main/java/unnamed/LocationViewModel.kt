package unnamed

import androidx.lifecycle.viewModelScope
import unnamed.Location2.PlaceType
import javax.inject.Inject

/**
 * The location picker: the search state, the saved home and work places for its shortcut rows,
 * and the place picked ([searchDone], which the host hands back as its result).
 */
class LocationViewModel @Inject constructor() : AppViewModel() {

    val locationModel = LocationState()
    private val homeAddress = LiveData2<Location2>()
    private val workAddress = LiveData2<Location2>()
    val searchDone = LiveData2<Location2>()
    /** The places the server found for the text typed. */
    val places = LiveData2<List<Location2>>()
    var isMapPageSelected = false
        private set

    fun getHomeAddress(): LiveData2<Location2> = homeAddress

    fun getWorkAddress(): LiveData2<Location2> = workAddress

    fun setMapPageSelected(selected: Boolean) {
        isMapPageSelected = selected
    }

    /** Takes the place as the search's answer; done ends the search with it. */
    fun saveSearchDetail(location: Location2, done: Boolean) {
        locationModel.searchDetail = location
        if (done) searchDone.value = location
    }

    /** Asks the server's location search (search3rdLocation) for the places that match the text typed. */
    fun searchPlaces(text: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.searchAddresses(text, locationModel.searchType?.name ?: "") }, { found ->
            hideLoading()
            places.value = found.map { it.toLocation2() }
        }, onError = { hideLoading() })
    }

    fun loadAddressList() {
        val params: HashMap<String, Any> = HashMap()
        launchRequest(viewModelScope, { repository.getPlaces(params) }, { response ->
            homeAddress.clear()
            workAddress.clear()
            response.response?.forEach { p ->
                when (PlaceType.fromType(p.type)) {
                    PlaceType.HOME -> homeAddress.setValue(p)
                    PlaceType.WORK -> workAddress.setValue(p)
                    else -> {}
                }
            }
        })
    }
}
