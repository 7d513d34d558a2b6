package unnamed

/** Posted on the bus with a booking charge result, for the intercity payment screen. */
class RequestBookEvent(val response: RequestBookResponse) {
    val isNoShow: Boolean
        get() = response.noShow
}
