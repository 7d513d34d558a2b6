package unnamed

import java.io.Serializable

/** "forceUpdate": the lowest app revision the server still serves, and the store package to update from. */
class ForceUpdate : Serializable {
    var minRevSupport: String? = null
    var packageId: String? = null
    var whatIsNew: ArrayList<String>? = null
}
