package unnamed

import java.io.Serializable

/** "drop": the passenger was dropped off (at a drop point, by order, for chauffeur bookings). */
class BookDropOffResponse : BaseEntity() {
    var destination: Location2? = null
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var order: Int? = null
    }
}
