package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/** Rates a finished booking with a tip, and loads the card keys when the tip is paid by card. */
class RatingViewModel @Inject constructor() : AppViewModel() {

    val bookLiveData = LiveEvent<BookEvent>()

    val keysLiveData = LiveData2<ApiResponse>()

    /** Which payment methods a tip may be paid with. */
    val paymentCard: PaymentCard?
        get() = prefs().getTipPaymentMethod()

    /** The preset tips (5/10/15 buttons) of the fleet. */
    val feeGroups: List<FleetInfo3.FeeGroupItem>?
        get() = prefs().getFeeGroupItems()

    /** Rates the booking at /api/v3/rating; the answer comes back as the booking's event. */
    fun submitRating(params: HashMap<String, Any>) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.rating(params)
        }, { event ->
            hideLoading()
            bookLiveData.value = event
        }, null) { hideLoading() }
    }

    /** The card keys of the zone, for paying the tip by card. */
    fun loadPaymentKeys(zoneId: String?) {
        val params = JSONObject()
        params.put("zoneId", zoneId ?: "")
        launchRequest(viewModelScope, {
            repository.fetchListCard(params)
        }, { response ->
            keysLiveData.value = response
        }, null, null)
    }

    /** The booking is rated: the server stops reminding to rate it. */
    fun markRated(bookId: String) {
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        launchRequest(viewModelScope, {
            repository.skipRate(params)
        }, {}, null, null)
    }
}
