package unnamed

import java.io.Serializable

/** A person to alert in an emergency; autoAlert sends them the trip's details automatically. */
class EmergencyContact : Serializable {
    var _id: String? = null
    var name: String? = null
    var phone: PhoneFormat? = null
    var autoAlert: Boolean = false
}
