package unnamed

import java.io.Serializable

/** A fleet the passenger can pick (the app's fleet list): its id and name, and whether it is the one in use. */
class FleetInfo : Serializable {
    var fleetId: String? = null
    var name: String? = null
    var currentFleet: Boolean = false
}
