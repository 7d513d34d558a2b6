package unnamed

import java.io.Serializable

/** "pay_outstanding_result": the result of paying outstanding receipts (a client secret for code 113, or a page to open). */
class PayOutStandingResponse : Serializable {
    var returnCode: Int = 0
    var response: Data? = null

    class Data : Serializable {
        var clientSecret: String? = null
        var url: String? = null
        var message: String? = null
    }
}
