package unnamed

import java.io.Serializable

/** The points a booking earns, taken from an estimate: its source ("estimate" or "point") and the estimate. */
class UpdatePointInfo(val type: String, val estimate: BookEta) : Serializable
