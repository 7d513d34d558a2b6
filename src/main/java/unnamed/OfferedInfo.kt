package unnamed

import java.io.Serializable

/** The driver's offer for a booking: the time estimate it comes with. */
class OfferedInfo : Serializable {
    var estimateValue: Long? = null
}
