package unnamed

/** Posted on the bus when the user rated the booking receiptId. */
class RatingEvent(val receiptId: String?, val stars: Float, val comment: String?)
