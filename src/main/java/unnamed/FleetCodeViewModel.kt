package unnamed

import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import javax.inject.Inject

/**
 * The fleet-code screen: the fleets of this app to choose from (/api/setting/getPaxGroupByAppName)
 * and the check of the chosen code (/api/fleet/info).
 */
class FleetCodeViewModel @Inject constructor() : AppViewModel() {

    private val status = LiveData2<Int>()
    private val fleets = LiveData2<List<FleetInfo>>()
    private val serverError = LiveData2<Boolean>()

    /** 0 when the code is of an active fleet (now saved), else the message to show. */
    fun getStatus(): LiveData2<Int> = status

    /** The fleets to choose from; null when they could not be loaded. */
    fun getFleets(): LiveData2<List<FleetInfo>> = fleets

    fun getServerError(): LiveData2<Boolean> = serverError

    fun loadFleets() {
        showLoading()
        launchRequest(viewModelScope, { repository.fetchBookList() }, {
            hideLoading()
            fleets.value = it
        }, onError = {
            hideLoading()
            fleets.value = null
        })
    }

    fun checkFleetCode(fleetCode: String) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.fetchLocationAddress(repository.getAuthToken(), fleetCode, null, null, "gojo_p")
        }, { r ->
            hideLoading()
            val fleet = r.data
            when {
                fleet == null -> status.value = R.string.error_fleet_invalid
                !fleet.isActive -> status.value = R.string.error_fleet_inactive
                else -> {
                    repository.setFleetId(fleetCode)
                    status.value = 0
                }
            }
        }, onError = {
            hideLoading()
            serverError.value = true
        })
    }
}
