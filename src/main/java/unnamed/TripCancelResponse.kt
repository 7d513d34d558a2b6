package unnamed

import java.io.Serializable

/** "canceledTrip": an intercity trip was cancelled. */
class TripCancelResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
