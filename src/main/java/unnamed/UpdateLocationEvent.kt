package unnamed

import java.io.Serializable

/**
 * A driver's position ("f3" on the socket, or a tracking answer): the driver's userId, lat/lon,
 * whether the map follows it, and the driver's current destinations per booking.
 */
class UpdateLocationEvent : Serializable {
    var userId: String? = null
    var lat: Double = 0.0
    var lon: Double = 0.0
    var focusDirection: Boolean = false
    var destination: List<Destination>? = null

    /** One booking the driver is on: its status (e.g. "engaged") and destination. */
    class Destination : Serializable {
        var bookId: String? = null
        var status: String? = null
        var destination: Location2? = null
    }
}
