package unnamed

/** "noShow": the passenger did not show; charge tells whether the ticket was charged. */
class BookNowShowResponse : BaseEntity() {
    var charge: Boolean = false
    var ticketDetail: BookingReceipt? = null
}
