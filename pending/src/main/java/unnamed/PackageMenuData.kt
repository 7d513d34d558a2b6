package unnamed

import java.io.Serializable

/** The menu picked for a stop of a delivery: the menu and the items chosen from it (sent as they are). */
class PackageMenuData : Serializable {
    var menuId: String? = null
    var selectedItems: ArrayList<HashMap<String, Any>> = ArrayList()
}
