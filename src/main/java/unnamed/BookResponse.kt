package unnamed

import java.io.Serializable

/** A booking answer's payment part: the ticket of a payment to finish outside the app. */
class BookResponse : Serializable {
    var returnCode: Int = 0
    var response: PaymentTicket? = null

    /** A payment ticket: the booking it is for, and the page that finishes the payment. */
    class PaymentTicket : Serializable {
        var ticket: Ticket? = null
        var url: String? = null
    }

    class Ticket : Serializable {
        var bookId: String? = null
        var delivery: Boolean? = null
    }
}
