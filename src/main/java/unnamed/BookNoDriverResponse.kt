package unnamed

/** "noDriver": no driver took the booking and dispatch is tried again. */
class BookNoDriverResponse : BaseEntity()
