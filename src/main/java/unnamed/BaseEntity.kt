package unnamed

import java.io.Serializable

/** What every pushed booking event carries: its own id (acknowledged with "ack") and the booking id. */
open class BaseEntity : Serializable {
    var id: String? = null
    var bookId: String? = null
}
