package unnamed

import java.io.Serializable

/** "editBooking", "updateBooking": the booking was edited; dt holds the edited fields. */
class BookUpdateResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var dt: Booking? = null
    }
}
