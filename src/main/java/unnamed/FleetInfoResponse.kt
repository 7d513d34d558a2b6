package unnamed

import java.io.Serializable

/** The answer to "getFleetInfo": returnCode 1 with the fleet's service types at the place asked (result). */
class FleetInfoResponse : Serializable {
    var returnCode: Int = 0
    var result: FleetInfo2? = null
}
