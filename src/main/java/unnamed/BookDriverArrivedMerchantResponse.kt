package unnamed

import java.io.Serializable

/** "arrivedMerchant": the driver arrived at the merchant. */
class BookDriverArrivedMerchantResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
