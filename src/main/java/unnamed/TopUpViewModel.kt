package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/** The top-up screen's activity is typed by this name; it is the same view model. */
typealias TopupViewModel = TopUpViewModel

/**
 * Wallet top-up: the wallet and its deposit limits (/api/v3/get_pax_wallet), the saved cards and
 * the gateway keys (/api/v3/get_list_card), the preset amounts (/api/setting/default_value_topup),
 * the bonus an amount earns (/api/v3/check_bonus_top_up), and the top-up itself by card
 * (/api/v3/topup_pax_wallet) or by an e-wallet (/api/v3/topup_by_wallet).
 */
open class TopUpViewModel @Inject constructor() : AppViewModel() {
    val walletInfoLiveData = LiveData2<WalletInfoResponse?>()
    val paymentConfigLiveData = LiveData2<ApiResponse?>()
    val cardsLiveData = LiveData2<List<DefaultValueResponse.DefaultValue>?>()
    val bonusLiveData = LiveData2<BonusInfo?>()
    val paymentResponseLiveData = LiveData2<PaymentIntentResponse?>()
    val topUpResponseLiveData = LiveData2<PaymentIntentResponse?>()

    private var walletInfo: WalletInfo? = null
    private var amount: Double? = null
    private var selectedCardId: String? = null

    val imageBaseUrl: String
        get() = prefs().getServerImage() ?: ""

    val userInfo: UserInfo?
        get() = repository.getCurrentAccount()

    val loyaltyInfo: LoyaltyInfo?
        get() = repository.getLoyaltyInfo()

    /** The fleet's card gateway ("credit"). */
    val selectedPaymentMethod: PaymentMethod?
        get() = repository.getCashCard("credit")

    val paymentMethods: List<PaymentMethod>?
        get() = repository.getBookStatuses()

    /** The wallet gateway's settings: its type says whether a top-up has an extra charge, a discount or neither. */
    val chargeExtra: PaymentMethod?
        get() = paymentMethods?.firstOrNull { "PaxWallet".equals(it.type, true) }

    /** The wallet's currency. */
    val currency: String?
        get() = walletInfo?.paxWallet?.currencyISO

    /** The wallet the screen was opened with (the wallet tab's, in the currency it shows). */
    fun setWalletInfo(info: WalletInfo?) {
        walletInfo = info
    }

    fun loadWalletInfo() {
        val queries = HashMap<String, Any>()
        launchRequest(viewModelScope, { repository.fetchSupportMessages(queries) }, {
            walletInfo = it.response
            walletInfoLiveData.value = it
        }, onError = { walletInfoLiveData.value = null })
    }

    /** Loads the saved cards and the gateway keys a new card needs. */
    fun refreshWallet() {
        showLoading()
        launchRequest(viewModelScope, { repository.fetchListCard(JSONObject()) }, {
            hideLoading()
            paymentConfigLiveData.value = it
        }, onError = { hideLoading() })
    }

    /** Loads the amounts offered as presets. */
    fun refreshPaymentLimits() {
        launchRequest(viewModelScope, { repository.getValueDefault(repository.getFleetId()) }, {
            cardsLiveData.value = it.response
        })
    }

    fun selectCard(cardId: String) {
        selectedCardId = cardId
    }

    /** A new amount: the bonus it earns is checked again. null forgets the amount. */
    fun setAmount(value: Double?) {
        amount = value
        if (value == null) {
            bonusLiveData.value = null
            return
        }
        val queries = HashMap<String, Any>()
        queries["amount"] = value
        currency?.let { queries["currencyISO"] = it }
        launchRequest(viewModelScope, { repository.getCreditLimit(queries) }, {
            bonusLiveData.value = it.response
        })
    }

    /** Tops up with a saved card (its token); url is the page a third party sent back, "" at first. */
    fun submitCardPayment(url: String, cardType: String, amount: Double, token: String) {
        val queries = HashMap<String, Any>()
        queries["amount"] = amount
        queries["currencyISO"] = currency ?: ""
        queries["cardType"] = cardType
        queries["token"] = token
        queries["url"] = url
        selectedCardId?.let { queries["cardId"] = it }
        showLoading()
        launchRequest(viewModelScope, { repository.fetchCheckoutInfo(queries) }, {
            hideLoading()
            paymentResponseLiveData.value = it
        }, onError = { hideLoading() })
    }

    /** Tops up through an e-wallet gateway (and its sub-method parameter). */
    fun submitPaxPayment(url: String, amount: Double, currentBalance: Double, currencyISO: String, orderId: String?,
                         email: String, phone: String, gateway: String?, parameter: String?) {
        val queries = HashMap<String, Any>()
        queries["amount"] = amount
        queries["currentBalance"] = currentBalance
        queries["currencyISO"] = currencyISO
        queries["url"] = url
        queries["email"] = email
        queries["phone"] = phone
        orderId?.let { queries["orderId"] = it }
        gateway?.let { queries["gateway"] = it }
        parameter?.let { queries["parameter"] = it }
        showLoading()
        launchRequest(viewModelScope, { repository.fetchPurchaseHistory(queries) }, {
            hideLoading()
            topUpResponseLiveData.value = it
        }, onError = { hideLoading() })
    }
}
