package unnamed

import java.io.Serializable

/** The server's answer to a booking's receipt (/api/v3/payment/get_ticket). */
class ReceiptResponse : Serializable {
    var returnCode: Int = 0
    var response: BookingReceipt? = null
}
