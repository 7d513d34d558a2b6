package unnamed

import java.io.Serializable

/** "arrivedSender": the driver arrived at the sender. */
class BookDriverArrivedSenderResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
