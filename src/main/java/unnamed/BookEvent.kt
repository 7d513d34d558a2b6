package unnamed

import java.io.Serializable

/**
 * The answer to a rating or tip for a booking: returnCode, a payment ticket to finish paying
 * (response) or a Stripe client secret (code 113).
 */
class BookEvent : Serializable {
    var bookId: String = ""
    var returnCode: Int = 0
    var response: BookResponse.PaymentTicket? = null
    var clientSecret: String? = null
}
