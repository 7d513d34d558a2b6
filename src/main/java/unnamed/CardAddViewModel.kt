package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/** The add-card screen's activity is typed by this name; it is the same view model. */
typealias AddCardViewModel = CardAddViewModel

/**
 * Adding or editing a card: the gateway's card form goes to the server ("createCreditToken" /
 * "updateCreditToken"), Stripe first asks for a SetupIntent secret (get_client_secret), UnionPay
 * numbers are checked (/api/checkUnionpayCard); the saved card is kept in the local card table.
 */
class CardAddViewModel @Inject constructor() : AppViewModel() {
    private val unionPay = LiveData2<Int?>()
    private val cardResponse = LiveData2<ApiResponse?>()
    private val email = LiveData2<String?>()
    private val token = LiveData2<String?>()

    fun getUnionPayLiveData(): LiveData<Int?> = unionPay

    fun getCardResponseLiveData(): LiveData<ApiResponse?> = cardResponse

    fun getEmailLiveData(): LiveData<String?> = email

    fun getTokenLiveData(): LiveData<String?> = token

    fun getPaymentMethod(type: String): PaymentMethod? = repository.getCashCard(type)

    fun getUserInfo(): UserInfo? = repository.getCurrentAccount()

    fun getFleetId(): String = repository.getFleetId()

    /** The passenger's zone is known, so the card is saved for it. */
    fun hasZoneId(): Boolean = prefs().getDefaultZoneId() != null

    /** Ends the wait for a Stripe confirmation. */
    fun resetState() {
        hideLoading()
    }

    /** Stores a new card; true when it became the default card. */
    fun saveCard(card: PaymentCard2): Boolean = prefs().addCreditCard(card)

    fun updateCard(card: PaymentCard2) {
        repository.saveCreditCard(card, card.localToken)
    }

    fun sendPayloadNoToken(data: JSONObject) {
        showLoading()
        launchRequest(viewModelScope, { repository.createCreditToken(data) }, {
            hideLoading()
            cardResponse.value = it
        }, onError = { hideLoading() })
    }

    fun sendPayloadWithToken(data: JSONObject) {
        showLoading()
        launchRequest(viewModelScope, { repository.updateIntercityCreditToken(data) }, {
            hideLoading()
            cardResponse.value = it
        }, onError = { hideLoading() })
    }

    /** Makes the card (data: cardId) the account's default. */
    fun updateCardId(data: JSONObject) {
        launchRequest(viewModelScope, { repository.setCardDefault(data) })
    }

    /** Checks with the server whether the number is a UnionPay card. */
    fun submitFleetFields(input: MutableMap<String?, Any>) {
        val queries = HashMap<String, Any>()
        input.forEach { (key, value) -> if (key != null) queries[key] = value }
        launchRequest(viewModelScope, { repository.checkUnionpayCard(queries) }, {
            unionPay.value = it.returnCode
        })
    }

    /** Saves the e-mail to the profile; once saved it is handed on (getEmailLiveData). */
    fun updateEmail(value: String) {
        val queries = JSONObject()
        queries.put("email", value)
        launchRequest(viewModelScope, { repository.editProfile(queries) }, {
            email.value = it.response?.email
        }, onError = { email.value = null })
    }

    /** Asks for the Stripe SetupIntent secret (for the cross-zone account when crossZone). */
    fun requestAuthCode(crossZone: Boolean) {
        val queries = HashMap<String, Any?>()
        queries["isCrossZone"] = crossZone
        queries["type"] = "setupIntent"
        showLoading()
        launchRequest(viewModelScope, { repository.getClientSecret(queries) }, {
            hideLoading()
            token.value = it.clientSecret
        }, onError = {
            hideLoading()
            token.value = null
        })
    }
}
