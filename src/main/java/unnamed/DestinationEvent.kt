package unnamed

import java.io.Serializable

/**
 * The fleet settings for an ongoing booking: whether its destination may be edited, the duration
 * factor applied to route times, and the driver's map icon.
 */
class DestinationEvent : Serializable {
    var editDestination: Boolean = false
    var ft: Float = 1f
    var iconOnMap: String? = null
}
