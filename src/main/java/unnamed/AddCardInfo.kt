package unnamed

import java.io.Serializable

/** The keys for adding a card with the payment gateway: the fleet's key and the cross-zone (QUp) key,
 * and for Adyen which integration it uses. */
class AddCardInfo : Serializable {
    var publicKey: String? = null
    var publicKeyQUp: String? = null
    var zoneId: String? = null
    /** The Adyen integration ("HPP" for its hosted payment page). */
    var adyen: String? = null
}
