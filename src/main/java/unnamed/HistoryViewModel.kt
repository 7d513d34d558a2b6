/*
 * Loads paged booking history for three lists: intercity, delivery, and one with no booking-type
 * filter. Each load builds a request body from the fleet and user ids in the repository headers
 * plus from and size, and launches it in viewModelScope. Its result, or null on failure, is posted
 * to that list's own LiveData2, which screens observe through the matching getter. The remaining
 * methods read flags and settings straight from the repository.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class HistoryViewModel @Inject constructor() : AppViewModel() {

    private val intercityResult = LiveData2<HistoryResponse>()

    fun getPendingCount(): Int = repository.getLastRequestCode()

    fun getServerUrl(): String? = repository.getServerUrl()

    fun getFleetId(): String? = repository.getFleetId()

    fun loadIntercityHistory(from: Int, size: Int) {
        val headers = repository.getHeaders()
        val params = HashMap<String, Any>()
        // The headers must hold both fleetId and userId, because of the !!.
        params["fleetId"] = headers["fleetId"]!!
        params["from"] = from
        params["size"] = size
        val criteria = HashMap<String, String>()
        criteria["userId"] = headers["userId"]!!
        criteria["typeBooking"] = "intercity"
        params["criteria"] = criteria
        // A failure posts null, so observers receive null instead of keeping the previous page.
        launchRequest(viewModelScope, { repository.fetchNotificationsList(params) }, intercityResult::setValue, onFailure = { intercityResult.postNull() })
    }

    fun getIntercityResult(): LiveData2<HistoryResponse> = intercityResult

    private val orderResult = LiveData2<HistoryResponse>()

    fun loadOrderHistory(from: Int, size: Int) {
        val headers = repository.getHeaders()
        val params = HashMap<String, Any>()
        params["fleetId"] = headers["fleetId"]!!
        params["from"] = from
        params["size"] = size
        val criteria = HashMap<String, String>()
        criteria["userId"] = headers["userId"]!!
        criteria["typeBooking"] = "delivery"
        params["criteria"] = criteria
        launchRequest(viewModelScope, { repository.fetchSettingsLog(params) }, orderResult::setValue, onFailure = { orderResult.postNull() })
    }

    fun getOrderResult(): LiveData2<HistoryResponse> = orderResult

    private val receiptResult = LiveData2<HistoryResponse>()

    fun loadReceiptHistory(from: Int, size: Int) {
        val headers = repository.getHeaders()
        val params = HashMap<String, Any>()
        params["fleetId"] = headers["fleetId"]!!
        params["from"] = from
        params["size"] = size
        val criteria = HashMap<String, String>()
        criteria["userId"] = headers["userId"]!!
        params["criteria"] = criteria
        // Unlike the other two loads, no typeBooking criterion is added here, so only the user id
        // filters this list.
        launchRequest(viewModelScope, { repository.fetchOrderStatus(params) }, receiptResult::setValue, onFailure = { receiptResult.postNull() })
    }

    fun getReceiptResult(): LiveData2<HistoryResponse> = receiptResult

    fun isPaymentEnabled(): Boolean = repository.hasActiveOrder()
    /**
     * Each flag is true only when the repository returns a settings object whose enable is true; a
     * missing object counts as false.
     */
    fun isDeliveryEnabled(): Boolean = repository.getVehicleSettings()?.enable == true
    fun isFleetEnabled(): Boolean = repository.getDefaultSettings()?.enable == true
    fun isPromoEnabled(): Boolean = repository.getCurrentDriver()?.enable == true
    fun isFleetServiceEnabled(): Boolean = repository.getDeviceSettings()?.enable == true
    fun isBookingEnabled(): Boolean = repository.getSubscriptionState()?.enable == true
}
