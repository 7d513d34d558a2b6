package unnamed

import java.io.Serializable

/** "arrive" (the driver is at the pickup) and "point_pickup" (a pickup point, by order, is engaged). */
class BookDriverArrivedResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var order: Int? = null
    }
}
