package unnamed

/** "stoppedDispatch": the booking is no longer offered to drivers. */
class BookStopDispatchResponse : BaseEntity()
