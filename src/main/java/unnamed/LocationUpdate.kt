package unnamed

import java.io.Serializable

/** The app's static remote config (static-config/<appId>.json), kept as it came (DeviceStore "location"). */
class LocationUpdate : Serializable {
    var version: String? = null
    var updatedAt: Long? = null
    /** Set when the kept config is to be dropped. */
    var reset: Boolean = false
    /** The config to keep (the launcher stores it as it came). */
    var domain: LocationUpdate? = null
}
