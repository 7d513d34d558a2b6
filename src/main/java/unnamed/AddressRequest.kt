package unnamed

import java.io.Serializable

/**
 * What the address screen (Location2Activity, BookAddressFragment) starts with, under the extra
 * "searchCase": the stops already chosen, the search text, the current place and the vehicle asked.
 */
class AddressRequest(
    val searchCity: Boolean = false,
    val origin: Location2? = null,
    val destination: Location2? = null,
    val search: String? = null,
    val current: Location2? = null,
    val extraDestination: Location2? = null,
    val vehicleRequest: String? = null
) : Serializable {
    val pickup: Location2?
        get() = origin
}
