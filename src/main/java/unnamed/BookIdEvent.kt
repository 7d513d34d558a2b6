package unnamed

/** Posted on the bus when a booking left the user's list (cancelled), by its id. */
class BookIdEvent(val bookId: String)
