package unnamed

import java.io.Serializable

/** One intercity route between two zones (/api/v3/intercity/search-routes). */
class IntercityRoute2 : Serializable {
    var id: String? = null
    /** The route the trip runs on. */
    var routeId: String? = null
    var routeNumber: Int = 0
    var departZone: String? = null
    var arriveZone: String? = null
}
