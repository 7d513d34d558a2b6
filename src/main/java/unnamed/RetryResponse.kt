package unnamed

import java.io.Serializable

/** The answer to retrying a booking's dispatch. */
class RetryResponse : Serializable {
    var returnCode: Int = 0
}
