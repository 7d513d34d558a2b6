package unnamed

import java.io.Serializable

/** "collectedCash": the driver collected the cash for the order. */
class BookDriverCollectedCashResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
