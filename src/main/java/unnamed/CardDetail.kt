package unnamed

import java.io.Serializable

/** The details stored for one card type ("credit"): the gateway that takes it. */
class CardDetail : Serializable {
    var gateway: String? = null
}
