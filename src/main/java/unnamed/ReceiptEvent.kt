package unnamed

/** Posted on the bus when a booking's receipt arrives, with the message to show. */
class ReceiptEvent(val receipt: BookingReceipt, val message: String) {
    /** The message, under the name some screens read it by. */
    val msg: String
        get() = message
}
