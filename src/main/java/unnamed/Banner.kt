package unnamed

import java.io.Serializable

/**
 * A rotating banner ad from the server: its image (a path under the image server), how many seconds
 * it stays, the screens it applies to and whether it is on.
 */
class Banner : Serializable {

    enum class Type { HOME, OTHER }

    var id: String? = null
    var imageUrl: String? = null
    var duration: Int = 0
    var apply: Type? = null
    var activate: Boolean? = null
    var action: Int = 0
    var deeplink: String? = null
}
