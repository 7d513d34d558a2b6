package unnamed

import java.io.Serializable

/** "arrivedBuyer": the driver arrived at the buyer. */
class BookDriverArrivedBuyerResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
