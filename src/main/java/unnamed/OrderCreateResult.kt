package unnamed

/**
 * A booking just made: the message to show, whether it is dispatched at once or scheduled, the
 * booking, and where a payment still has to be confirmed (clientSecret, redirectUrl).
 */
class OrderCreateResult(
    val messageRes: Int,
    val dispatchImmediate: Boolean,
    val isScheduled: Boolean,
    val booking: Booking
) {
    var clientSecret: String? = null
    var redirectUrl: String? = null
}
