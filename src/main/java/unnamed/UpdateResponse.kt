package unnamed

import java.io.Serializable

/** The answer to editing a booking ("paxEditBooking"): whether it was changed, and the booking as it is now. */
class UpdateResponse : Serializable {
    var code: Boolean? = null
    var info: Booking? = null
}
