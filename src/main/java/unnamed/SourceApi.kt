package unnamed

/** The payment method code the server takes for a payment card. */
object SourceApi {

    /**
     * Card types map to the payment type codes of the order APIs; the cash-by-sender (16) and
     * cash-by-recipient (17) cards keep their own codes, any other type is 1, no card is 0.
     */
    @JvmStatic
    fun getPaymentTypeIcon(card: PaymentCard2?): Int {
        val type = card?.type ?: return 0
        return when (type) {
            0 -> 2
            6 -> 13
            16, 17, 20, 21 -> type
            else -> 1
        }
    }
}
