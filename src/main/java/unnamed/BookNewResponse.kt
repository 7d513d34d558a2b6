package unnamed

/** "nb": a booking was accepted; info is the booking itself. */
class BookNewResponse : BaseEntity() {
    var info: Booking? = null
}
