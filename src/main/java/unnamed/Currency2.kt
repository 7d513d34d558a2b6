package unnamed

import java.io.Serializable

/** A currency the fleet works in: its ISO code and symbol. */
class Currency2 : Serializable {
    var iso: String? = null
    var symbol: String? = null
}
