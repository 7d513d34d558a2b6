package unnamed

import java.io.Serializable

/** "merchantDenied": the merchant rejected the order; ticketDetail is its receipt. */
class MerchantDenyResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var ticketDetail: BookingReceipt? = null
    }
}
