package unnamed

import java.io.Serializable

/**
 * The answer to a payment or top-up request: returnCode (with the server's message), and how to
 * finish paying: a page or app link (url, its type, isDeeplink), a transaction being processed
 * (transactionId), a wallet checkout (amount, orderID, txnToken, mid), or a Stripe confirmation
 * (clientSecret).
 */
class PaymentIntentResponse : Serializable {
    var returnCode: Int = 0
    var message: String? = null
    var response: Data? = null

    class Data : Serializable {
        var url: String? = null
        var type: String? = null
        var isDeeplink: Boolean? = null
        var transactionId: String? = null
        var message: String? = null
        var amount: String? = null
        var orderID: String? = null
        var txnToken: String? = null
        var mid: String? = null
        /** For returnCode 113: the Stripe PaymentIntent to confirm. */
        var clientSecret: String? = null
    }
}
