package unnamed

/** Posted on the bus when the booking history must be loaded again from its first page. */
class BookRefreshEvent
