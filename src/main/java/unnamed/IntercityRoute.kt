package unnamed

import java.io.Serializable

/**
 * An intercity route as its detail gives it: the two zones and, for each direction, the vehicle
 * types that serve it with their route settings.
 */
open class IntercityRoute : Serializable {
    var id: String? = null
    var routeNumber: Int = 0
    var firstLocation: Zone? = null
    var secondLocation: Zone? = null
    var carTypeFirstToSecond: ArrayList<VehicleType>? = null
    var carTypeSecondToFirst: ArrayList<VehicleType>? = null

    /** The type of the first direction with that code, or null. */
    fun getVehicleType(code: String?): VehicleType? = carTypeFirstToSecond?.firstOrNull { it.vehicleType == code }

    class Zone : Serializable {
        var name: String? = null
        var timezone: String? = null
    }
}
