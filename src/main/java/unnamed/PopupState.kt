package unnamed

import java.io.Serializable

/** The passenger's saved places (/api/v3/favourite/get_places). */
class PopupState : Serializable {
    var returnCode: Int = 0
    var response: List<Location2>? = null
}
