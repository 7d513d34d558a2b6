package unnamed

/** An order whose payment still needs the user: a Stripe client secret to confirm or a page to open. */
sealed class OrderPaymentResult {
    class AddressFields(val clientSecret: String?, val redirectUrl: String?) : OrderPaymentResult()
}
