package unnamed

import java.io.Serializable

/** One service type the fleet offers (serviceTypes): its key, name and icon. */
class SavedPlace : Serializable {
    var keyName: String? = null
    var name: String? = null
    var icon: String? = null
}
