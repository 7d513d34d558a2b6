package unnamed

import java.io.Serializable

/** "delivered": the goods reached a recipient (by order). */
class BookDeliveredResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var order: Int? = null
    }
}
