package unnamed

import java.io.Serializable

/** "incident": the driver reported an incident on the booking. */
class BookIncidentResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
