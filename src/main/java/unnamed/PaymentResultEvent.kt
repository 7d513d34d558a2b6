package unnamed

/** Posted on the bus when paying an outstanding balance ended (failed or not). */
class PaymentResultEvent(private val failed: Boolean = false) {
    fun isFailed(): Boolean = failed
}
