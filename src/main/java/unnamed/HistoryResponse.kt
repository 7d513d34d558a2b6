package unnamed

import java.io.Serializable

/** A page of the passenger's past bookings or receipts: 200 when it came, and the receipts on it. */
class HistoryResponse : Serializable {
    var returnCode: Int = 0
    var response: List<BookingReceipt>? = null
}
