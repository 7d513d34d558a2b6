package unnamed

/**
 * "request_change_payment_method": a booking's payment failed (returnCode tells why) and another
 * method is asked for; msg is the text shown for it.
 */
class RequestChangeMethodResponse : BaseEntity() {
    var returnCode: Int = 0
    var clientSecret: String? = null
    var preAuthAmount: String? = null
    var totalAmount: String? = null
    var msg: String? = null
}
