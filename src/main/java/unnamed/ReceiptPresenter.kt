package unnamed

import android.os.Build
import android.view.View
import androidx.lifecycle.viewModelScope
import java.util.Date
import javax.inject.Inject
import org.json.JSONObject

/**
 * Backs the receipt screens (ride, delivery, food): sends the receipt by e-mail, rates the booking
 * and refreshes it, loads the ordered items, the tip settings and the card keys for a tip paid by
 * card, and gives what the report-issues dialog tells support.
 */
class ReceiptPresenter @Inject constructor() : AppViewModel() {

    private val sendReceiptResult = LiveEvent<ReceiptSendResponse>()
    private val reportIssuesEvent = LiveEvent<Boolean>()
    private val ordersLive = LiveData2<MenuDetail>()
    private val bookEvent = LiveEvent<BookEvent>()
    private val addCardResponse = LiveData2<ApiResponse>()

    /** The Report issues button of the receipt screen. */
    fun onReportIssues() {
        reportIssuesEvent.value = true
    }

    fun reportIssuesEvent(): LiveEvent<Boolean> = reportIssuesEvent
    fun getReportIssueEvent(): LiveEvent<Boolean> = reportIssuesEvent
    fun getReportIssuesLive(): LiveEvent<Boolean> = reportIssuesEvent

    fun sendReceiptResult(): LiveEvent<ReceiptSendResponse> = sendReceiptResult
    fun getSendReceiptResult(): LiveEvent<ReceiptSendResponse> = sendReceiptResult
    fun getSendReceiptLive(): LiveEvent<ReceiptSendResponse> = sendReceiptResult

    fun getOrdersLive(): LiveData2<MenuDetail> = ordersLive
    fun bookEvent(): LiveEvent<BookEvent> = bookEvent
    fun addCardResponse(): LiveData2<ApiResponse> = addCardResponse

    /** Sends the receipt of the booking to the e-mail address (socket "sendMailApp"). */
    fun sendReceipt(email: String, bookId: String, type: Int) {
        showLoading()
        val params = JSONObject()
        params.put("email", email)
        params.put("bookId", bookId)
        params.put("type", type)
        launchRequest(viewModelScope, {
            repository.sendMail(params)
        }, { response ->
            hideLoading()
            sendReceiptResult.value = response
        }, null) { hideLoading() }
    }

    fun sendReceiptEmail(email: String, bookId: String, type: Int) = sendReceipt(email, bookId, type)

    /** Rates the booking (and tips) at /api/v3/rating; the answer comes back as the booking's event. */
    fun submitRating(params: HashMap<String, Any?>) {
        showLoading()
        launchRequest(viewModelScope, {
            @Suppress("UNCHECKED_CAST")
            repository.rating(params as HashMap<String, Any>)
        }, { event ->
            hideLoading()
            bookEvent.value = event
        }, null) { hideLoading() }
    }

    /**
     * Loads the booking's receipt again (/api/v3/payment/get_ticket) and stores it, so it shows
     * the rating and tip just given.
     */
    fun refreshReceipt(bookId: String) {
        val params = HashMap<String, Any?>()
        params["bookId"] = bookId
        launchRequest(viewModelScope, {
            repository.getTicketDetailFromServer(params)
        }, { response ->
            response.response?.let { repository.updateReceipt(it) }
        }, null, null)
    }

    /** The card keys of the zone, for paying a tip by card. */
    fun loadAddCardSettings(zoneId: String?) {
        val params = JSONObject()
        params.put("zoneId", zoneId ?: "")
        launchRequest(viewModelScope, {
            repository.fetchListCard(params)
        }, { response ->
            addCardResponse.value = response
        }, null, null)
    }

    /** The items ordered from a merchant, priced in the currency. */
    fun loadMenu(menuData: DeliveryInfo.MenuData, currencyISO: String) {
        val params = HashMap<String, Any>()
        params["currency"] = currencyISO
        params["items"] = menuData.selectedItems ?: ArrayList<HashMap<String, Any>>()
        launchRequest(viewModelScope, {
            repository.getMenuDetail(params)
        }, { menu ->
            ordersLive.value = menu
        }, null, null)
    }

    fun getSavedEmail(): String = prefs().getUserEmail() ?: ""
    fun userEmail(): String = getSavedEmail()

    fun userName(): String = fullName()
    fun getDriverName(): String = fullName()
    fun getBookIdText(): String = fullName()
    fun getUserName(): String = fullName()

    fun phoneNumber(): String? = customerPhone()
    fun getUserPhone(): String? = customerPhone()
    fun getUserAddress(): String = getSavedEmail()
    fun getCustomerId(): String? = userId()
    fun fleetId(): String = platformName()
    fun language(): String? = repository.getLanguageTag()

    fun appVersion(): String? = repository.getVersionName()
    fun getAppVersion(): String? = appVersion()
    fun getUserStatus(): String? = appVersion()
    fun deviceInfo(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
    fun getDeviceInfo(): String = deviceInfo()
    fun getDetails(): String = deviceInfo()
    fun getPlatform(): String = "android"
    fun getType(): String = getPlatform()
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""
    fun getBookingTime(): String = DateFormatter.formatDateTime(Date(), timeFormat(), null)

    /** The name the fleet gives the service (e.g. "delivery", "food"), if any. */
    fun getLabel(type: String): String? = nameFor(type)
    fun getLocalizedName(type: String): String? = nameFor(type)

    fun imageServerUrl(): String? = prefs().getServerImage()
    fun getImageBaseUrl(): String? = imageServerUrl()
    fun getImageBase(): String? = imageServerUrl()

    fun isBrandWallet(): Boolean = repository.getLoyaltyInfo()?.customizeWallet == true
    fun isCorporateWallet(): Boolean = isBrandWallet()

    /** A receipt shows the contacts of the delivery's stops (their visibility). */
    fun getPartySize(): Int = View.VISIBLE

    /** Times show in 24-hour form when the fleet says so. */
    fun timeFormat(): Boolean = prefs().isFormat24Hour()
    fun getTimeZone(): Boolean = timeFormat()
    fun getDateFormat(): Boolean = timeFormat()

    /** The preset tips (5/10/15 buttons) of the fleet. */
    fun tipGroups(): List<FleetInfo3.FeeGroupItem>? = prefs().getFeeGroupItems()
    fun getFeeGroups(): List<FleetInfo3.FeeGroupItem>? = tipGroups()

    /** Which payment methods a tip may be paid with. */
    fun paymentMethodSettings(): PaymentCard? = prefs().getTipPaymentMethod()
    fun getPaymentCard(): PaymentCard? = paymentMethodSettings()

    fun isVehicleRatingEnabled(): Boolean = prefs().isCarRating()

    /** The subtotal opens its fee details when the fleet has additional fees. */
    fun isSubtotalDetailEnabled(): Boolean = prefs().hasAdditionalFeeFlag()
    fun isDetailEnabled(): Boolean = isSubtotalDetailEnabled()
    fun isFareBreakdownHidden(): Boolean = !prefs().isShowFareBreakdown()
}
