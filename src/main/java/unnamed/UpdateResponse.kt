package unnamed

import java.io.Serializable

/** The answer to editing a booking ("paxEditBooking"): whether it was changed, and the booking as it is now; else why not. */
class UpdateResponse : Serializable {
    var code: Boolean? = null
    var info: Booking? = null
    var error: Error? = null

    /** The server's error code for a refused change. */
    class Error : Serializable {
        var code: String? = null
    }
}
