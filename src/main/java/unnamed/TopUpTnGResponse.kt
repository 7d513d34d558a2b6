package unnamed

/** "topupSuccessful": the result of a wallet top-up ("success" or a failure, from "cc" or the wallet). */
class TopUpTnGResponse : BaseEntity() {
    var status: String? = null
    var transactionId: String? = null
    var from: String? = null
    var returnCode: Int = 0
    var errorMessage: String? = null
}
