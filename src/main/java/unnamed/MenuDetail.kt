package unnamed

import java.io.Serializable

/** The items of an order as the menu service gives them (getItemsOutputData). */
class MenuDetail : Serializable {
    var data: List<OrderItem>? = null
}
