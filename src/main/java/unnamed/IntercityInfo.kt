package unnamed

import java.io.Serializable

/** The intercity part of a booking: the route's zones and the trip's status (1 = started). */
class IntercityInfo : Serializable {
    var routeFromZone: String? = null
    var routeToZone: String? = null
    var status: Int? = null
}
