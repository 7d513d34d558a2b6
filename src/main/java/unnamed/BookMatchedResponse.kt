package unnamed

import java.io.Serializable

/** "matched_booking": shared rides were matched; one entry per booking. */
class BookMatchedResponse : BaseEntity() {
    var data: List<Match>? = null

    class Match : Serializable {
        var bookId: String? = null
    }
}
