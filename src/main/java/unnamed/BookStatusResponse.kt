package unnamed

/** The server's answer to a booking's state (/api/v3/booking/get_info). */
class BookStatusResponse(val returnCode: Int = 0, val response: Booking? = null)
