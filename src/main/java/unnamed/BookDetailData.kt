package unnamed

/** "updateRemainingAmount": the booking's remaining amount changed (with the ticket's and the total). */
class BookDetailData : BaseEntity() {
    var remainingAmount: Double = 0.0
    var remainingAmountInTicket: Double? = null
    var total: Double = 0.0
    var changedEstimateFare: Boolean = false
}
