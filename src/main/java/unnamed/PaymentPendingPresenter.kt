package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/** The payment-pending screen's fragment is typed by this name; it is the same view model. */
typealias PaymentPendingViewModel = PaymentPendingPresenter

/**
 * Paying the outstanding balance: the passenger's payment methods and the gateway key
 * (/api/v3/get_list_card), and the payment (/api/v3/payment/pay_outstanding), whose result comes
 * back as paymentStatus (and later as "pay_outstanding_result" on the bus).
 */
class PaymentPendingPresenter @Inject constructor() : AppViewModel() {
    private val status = LiveData2<PayOutStandingResponse?>()

    /** The cards answer as last stored: the gateway keys (addCard) and the wallet balances. */
    val cardResponse: ApiResponse?
        get() = repository.getLastBook()

    /** Set when the passenger already has a payment of the outstanding balance under way. */
    var pendingStatus: String? = null

    val paymentStatus: LiveData<PayOutStandingResponse?>
        get() = status

    val isPaxWalletEnabled: Boolean
        get() = repository.isWalletEnabled()

    val useBankLogo: Boolean
        get() = repository.getLoyaltyInfo()?.customizeWallet == true

    /** Times of the unpaid bookings are shown on the fleet's clock (24-hour or not). */
    fun timeZone(): Boolean = prefs().isFormat24Hour()

    fun getPaymentMethods(isActive: Boolean): ArrayList<PaymentCard2> = repository.getCardList(isActive)

    /** Loads the cards answer again, e.g. after a card was confirmed with Stripe. */
    fun refresh() {
        launchRequest(viewModelScope, { repository.fetchListCard(JSONObject()) }, { repository.cacheResponse(it) })
    }

    /**
     * Pays total in currency with the method (type, and token for cards); acceptPending lets the
     * server answer with a wallet app page to finish in.
     */
    fun submitPayment(type: String, token: String, total: Double, currency: String, zoneId: String, acceptPending: Boolean) {
        val queries = HashMap<String, Any>()
        queries["paymentMethod"] = type
        queries["token"] = token
        queries["amount"] = total
        queries["currencyISO"] = currency
        queries["zoneId"] = zoneId
        queries["acceptPending"] = acceptPending
        showLoading()
        launchRequest(viewModelScope, { repository.fetchBillingStatus(queries) }, {
            hideLoading()
            status.value = it
        }, onError = {
            hideLoading()
            status.value = null
        })
    }
}
