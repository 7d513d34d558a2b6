package unnamed

import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backs the completed-trip screen: loads the receipt, the tip settings and the emergency contacts,
 * sends an SOS with the rider's location, and tells the screen when it is left.
 */
class DeliveryCompletedPresenter @Inject constructor() : AppViewModel() {

    private val receipt = LiveData2<ReceiptResponse>()
    private val closeEvent = LiveEvent<Boolean>()
    private val emergencyContacts = LiveData2<List<EmergencyContact>>()

    fun getReceipt(): LiveData2<ReceiptResponse> = receipt
    fun getCloseEvent(): LiveEvent<Boolean> = closeEvent
    fun getEmergencyContacts(): LiveData2<List<EmergencyContact>> = emergencyContacts

    /** The receipt of the booking; a failure gives a null receipt, which offers a retry. */
    fun fetchReceipt(bookId: String) {
        showLoading()
        val params = HashMap<String, Any?>()
        params["bookId"] = bookId
        launchRequest(viewModelScope, {
            repository.getTicketDetailFromServer(params)
        }, { response ->
            hideLoading()
            receipt.value = response
        }, null) {
            hideLoading()
            receipt.value = null
        }
    }

    /** Contacts answer with 200 on success; anything else leaves the list empty. */
    fun loadEmergencyContacts() {
        launchRequest(viewModelScope, {
            repository.getContacts()
        }, { response ->
            emergencyContacts.value = if (response.returnCode == 200) response.response else null
        }, null) { emergencyContacts.value = null }
    }

    fun sendSos(bookId: String) {
        val params = JSONObject()
        params.put("bookId", bookId)
        launchRequest(viewModelScope, {
            repository.sendSos(params)
        }, {}, null, null)
    }

    /** Shares where the rider is (geo is [longitude, latitude]) with the booking's SOS. */
    fun sendLocation(latLng: LatLng, bookId: String) {
        val geo = JSONArray()
        geo.put(latLng.longitude)
        geo.put(latLng.latitude)
        val params = JSONObject()
        params.put("bookId", bookId)
        params.put("geo", geo)
        launchRequest(viewModelScope, {
            repository.updateShareLocation(params)
        }, {}, null, null)
    }

    /** The screen is left (it opens home itself): what it still loads is not waited for. */
    fun onExit() {
        viewModelScope.coroutineContext.cancelChildren()
    }

    fun getBooking(bookId: String): Booking? = repository.getBook(bookId)

    fun removeBooking(bookId: String) = repository.removeBook(bookId)

    fun getImageServer(): String? = prefs().getServerImage()

    /** Which payment methods a tip may be paid with. */
    fun getTipSettings(): PaymentCard? = prefs().getTipPaymentMethod()

    /** The preset tips (5/10/15 buttons) of the fleet. */
    fun getTipItems(): List<FleetInfo3.FeeGroupItem>? = prefs().getFeeGroupItems()

    fun isSosEnabled(): Boolean = prefs().isSosPassengerEnabled()

    fun getEmergencyNumber(): String? = prefs().getSosNumber()

    fun getFallbackEmergencyNumber(): String? = prefs().getSosPhoneDefault()

    fun getCommandCenterId(): String? = prefs().getSosSetting()?.commandCenterId

    fun getCommand(): String? = prefs().getSosSetting()?.command

    fun hasCommandCenter(): Boolean = !getCommandCenterId().isNullOrEmpty()

    fun isSignalCommandCenter(): Boolean = prefs().getSosSetting()?.signal == true
}
