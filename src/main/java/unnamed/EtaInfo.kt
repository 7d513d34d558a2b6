package unnamed

import java.io.Serializable

/**
 * A booking's changed stop and its rate type once the server took the change, or which check of
 * the server refused it (info of UpdateDestinationResponse): limitPOBDistance (the route is within
 * the allowed distance), validDOCountry (the stop is in a served country), validDiffPUCountry.
 */
class EtaInfo(
    val book: Location2? = null,
    val typeRate: Int? = null,
    available: Boolean = true,
    validCountry: Boolean = true,
    validDest: Boolean = true
) : Serializable {
    var limitPOBDistance: Boolean = available
    var validDOCountry: Boolean = validCountry
    var validDiffPUCountry: Boolean = validDest
}
