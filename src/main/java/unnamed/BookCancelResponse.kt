package unnamed

import java.io.Serializable

/**
 * A booking's cancel, from the server ("cancel", with the cancelled booking's info and charge) or
 * the answer to the user's own cancel ("cancelResult", returnCode 1 when it was cancelled).
 */
class BookCancelResponse : Serializable {
    var id: String? = null
    var returnCode: Int = 0
    var bookId: String? = null
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var canceller: String? = null
        var ticketDetail: BookingReceipt? = null
        var deliveryInfo: DeliveryInfo? = null
        /** Whether the cancel is charged to the passenger, and the tech fee then charged. */
        var charge: Boolean = false
        var techFee: Double = 0.0
    }
}
