package unnamed

import java.io.Serializable

/**
 * The delivery part of a booking: where the goods are picked up (pickup, or the merchants of a
 * food/mart or shop-for-you order) and the recipients, with cash collected on pickup or delivery.
 */
class DeliveryInfo : Serializable {
    var pickup: DeliveryParty? = null
    var merchants: ArrayList<DeliveryParty>? = null
    var recipients: ArrayList<DeliveryParty>? = null
    var isShopForYou: Boolean = false
    var cashOnDelivery: Boolean? = null
    var cashOnPickUp: Boolean? = null
    /** What the recipients pay on delivery (cashOnDelivery), and the merchants are paid on pickup (cashOnPickUp). */
    var totalAmountCOD: Double? = null
    var totalAmountCOP: Double? = null

    /** A stop of the delivery: its place and contact, its order among the stops and its status. */
    class DeliveryParty : Serializable {
        var order: Int? = null
        var status: String? = null
        var name: String? = null
        var phone: String? = null
        var address: Location2? = null
        var isCOD: Boolean = false
        var isCOP: Boolean = false
        var accepted: Boolean? = null
        /** A merchant the customer picked (a preferred merchant, not one the driver finds). */
        var isPreferred: Boolean = false
        var menuData: MenuData? = null
    }

    /** The menu the items of a stop were picked from, and the picked items (field maps). */
    class MenuData : Serializable {
        var menuId: String? = null
        var selectedItems: ArrayList<HashMap<String, Any>>? = null
    }
}
