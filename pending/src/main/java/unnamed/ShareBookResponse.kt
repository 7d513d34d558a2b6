package unnamed

import java.io.Serializable

/** The server's text to share a booking with (the booking's token is added after it). */
class ShareBookResponse : Serializable {
    var returnCode: Int = 0
    var response: String? = null
}
