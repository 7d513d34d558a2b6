package unnamed

import java.io.Serializable

/** "arrivedRecipient": the driver arrived at one recipient (by order), at the given time. */
class BookDriverArrivedRecipientResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var order: Int? = null
        var time: String? = null
    }
}
