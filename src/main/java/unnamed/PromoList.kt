package unnamed

import android.content.Context
import java.io.Serializable

/** The rewards that points can be redeemed for: each a promo code and its cost in points. */
open class PromoList : Serializable {
    var list: List<PromoItem>? = null

    class PromoItem : Serializable {
        /** The reward's id, sent to redeem it. */
        var code: String? = null
        var name: String? = null
        var description: String? = null
        var pointsCost: Long = 0
        /** The balance covers the cost. */
        var isAvailable: Boolean = false
    }

    /** The rewards, each marked available when balance covers its cost. */
    fun listItems(context: Context, balance: Int): ArrayList<PromoItem> {
        val items = ArrayList(list.orEmpty())
        for (item in items) {
            item.isAvailable = item.pointsCost <= balance
        }
        return items
    }
}
