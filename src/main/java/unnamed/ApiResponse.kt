package unnamed

import com.google.gson.JsonObject
import java.io.Serializable

/**
 * The server's answer to the card calls (list, add, link): returnCode, the raw response object
 * (a saved card or a 3ds_url), the passenger's cards with the payment methods and the default one,
 * and the gateway keys for adding a card (addCard).
 */
class ApiResponse : Serializable {
    var returnCode: Int = 0
    var response: JsonObject? = null
    var cards: ArrayList<PaymentCard2>? = null
    var paymentClearanceHouses: List<PaymentMethod>? = null
    var defaultPaymentMethod: String? = null
    var addCard: AddCardInfo? = null

    /** The wallet balance among these payment methods, in the currency given (CardBalanceMapper). */
    fun map(currency: String?): CurrencyValue? = CardBalanceMapper.map(this, currency)

    fun findCurrencyValue(currency: String?): CurrencyValue? = map(currency)

    typealias AddCardInfo = unnamed.AddCardInfo
}
