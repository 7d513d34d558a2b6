package unnamed

import java.io.Serializable

/** "collectedGoods": the driver collected the goods, at the given time. */
class BookDriverCollectGoodsResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
        var time: String? = null
    }
}
