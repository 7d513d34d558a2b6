package unnamed

/** Posted on the bus when the server reports a payment event ("paymentFailed": failed, NOTIFY). */
class PaymentEvent(val failed: Boolean, val action: Action) {
    enum class Action {
        NOTIFY
    }
}
