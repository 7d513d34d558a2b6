package unnamed

import java.io.Serializable

/** "merchantAccepted": the merchant accepted the order. */
class MerchantAcceptResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
