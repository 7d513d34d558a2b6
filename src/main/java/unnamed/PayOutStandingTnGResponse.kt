package unnamed

/** "payOutstandingSuccessful": outstanding receipts paid through a wallet. */
class PayOutStandingTnGResponse : BaseEntity() {
    var response: PayOutStandingResponse? = null
}
