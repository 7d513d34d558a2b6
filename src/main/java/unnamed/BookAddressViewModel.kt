package unnamed

import javax.inject.Inject

/**
 * The places being chosen for a booking: the pickup, and the latest addresses as
 * [extra destination, destination].
 */
class BookAddressViewModel @Inject constructor() : AppViewModel() {

    private var pickup: Location2? = null
    private val latestAddresses = arrayOfNulls<Location2>(2)

    /** The booking came with an extra destination. */
    var isDestExtra: Boolean = false
        private set

    fun setAddresses(pickup: Location2?, destination: Location2?, extraDestination: Location2?) {
        this.pickup = pickup
        latestAddresses[0] = extraDestination
        latestAddresses[1] = destination
        isDestExtra = extraDestination != null
    }

    fun getPickup(): Location2? = pickup

    fun setPickup(pickup: Location2?) {
        this.pickup = pickup
    }

    fun getLatestAddresses(): Array<Location2?> = latestAddresses
}
