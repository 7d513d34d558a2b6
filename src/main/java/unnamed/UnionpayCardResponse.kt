package unnamed

/** The server's answer to a UnionPay card check (/api/checkUnionpayCard): returnCode 1 for a UnionPay card. */
class UnionpayCardResponse {
    var returnCode: Int = 0
}
