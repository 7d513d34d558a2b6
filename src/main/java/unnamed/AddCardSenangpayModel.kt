package unnamed

import com.google.gson.JsonObject

/** "add_card_senangpay": the result of adding a card through Senangpay: the saved card (credit) or an error. */
class AddCardSenangpayModel : BaseEntity() {
    var returnCode: Int = 0
    var credit: JsonObject? = null
    val errorMessage: String? = null
}
