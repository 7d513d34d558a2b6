package unnamed

/** "payByWallet": the trip was paid by wallet; response is the payment ticket. */
class PayTnGModel : BaseEntity() {
    var response: BookResponse.PaymentTicket? = null
}
