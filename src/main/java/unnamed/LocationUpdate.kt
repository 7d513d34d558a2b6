package unnamed

import java.io.Serializable

/** The app's static remote config (static-config/<appId>.json), kept as it came (DeviceStore "location"). */
class LocationUpdate : Serializable {
    var version: String? = null
    var updatedAt: Long? = null
    /** True when the stored config is to be dropped. */
    var reset: Boolean = false
    /** The config block that is stored. */
    var domain: LocationUpdate? = null
}
