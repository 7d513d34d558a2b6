package unnamed

/** The server's answer to the count of completed bookings (/api/v1/report/completed-bookings). */
class CompletedBookingCountResponse(val completed: Int? = null)
