package unnamed

import java.io.Serializable

/** "getTokenMapProvider": the map provider's token (returnCode 1 when given). */
class TokenMapResponse : Serializable {
    var returnCode: Int = 0
    var tokenMapProvider: String? = null
}
