/*
 * Saves a server configuration and checks a fleet code against a server. The check shows loading,
 * runs the request, hides loading on both success and error, and posts the result to fleetError as
 * a string resource id. A result of 0 means the fleet is valid and active.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import javax.inject.Inject

class ServerViewModel @Inject constructor(): AppViewModel() {

    /**
     * Read from the repository each time it is accessed, with no caching.
     */
    val serverList: Array<String> get() = repository.getAllowedTypes()

    /**
     * An observer must treat 0 as success and any other value as a string resource to show.
     */
    val fleetError = LiveData2<Int>()

    fun saveServer(newServer: String, serverName: String, fleetId: String, newServerLocation: String, clientID: String, clientSecret: String, report: String, server_menu: String) {
        repository.saveServerConfig(newServer, serverName, fleetId, newServerLocation, clientID, clientSecret, report, server_menu)
    }

    fun checkFleetInfo(server: String, fleetCode: String) {
        showLoading()
        // syncData runs on every successful reply, even when the fleet turns out to be missing or
        // inactive.
        launchRequest(viewModelScope,
            block = {
                repository.fetchLocationAddress(server, fleetCode, null, null, null)
            },
            onSuccess = { fleetResponse ->
                hideLoading()
                repository.syncData()
                val fleet = fleetResponse.data
                val message = when {
                    // The null check comes first so that isActive is only read on a non-null
                    // fleet.
                    fleet == null -> R.string.error_fleet_invalid
                    !fleet.isActive -> R.string.error_fleet_inactive
                    else -> 0
                }
                fleetError.value = message
            },
            onError = {
                onFleetError()
            })
    }

    /** The fleet could not be checked (no answer from the server). */
    private fun onFleetError() {
        hideLoading()
        // A failed request is reported through the same LiveData as an invalid fleet, so one
        // observer handles both outcomes.
        fleetError.value = R.string.error_connection
    }
}
