package unnamed

import android.content.Context

/**
 * The answer to creating a booking or an order: code tells whether it was made, book is the booking
 * the server made (its id, ETA, pickup, ...); otherwise returnCode and message say why not.
 */
class BookingEvent {
    var code: Boolean = false
    var returnCode: Int = 0
    var message: String? = null
    var book: Booking? = null

    /** The id of the booking made. */
    val bookId: String?
        get() = book?.bookId

    /**
     * What the screen shows for a booking that was not made: the server's message, else the return
     * code (which the screens map to their error texts).
     */
    fun verifyResponse(context: Context, card: PaymentCard2?): Any =
        if (!message.isNullOrEmpty()) message!! else returnCode
}
