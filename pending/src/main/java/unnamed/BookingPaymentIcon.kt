package unnamed

/** The icon of a booking's payment type; a card shows its brand (cardType). The same icons as a receipt's. */
fun Booking.Companion.getPaymentIcon(paymentType: Int, branded: Boolean, cardType: String?): Int =
    BookingReceipt.getCardIcon(paymentType, branded, cardType)
