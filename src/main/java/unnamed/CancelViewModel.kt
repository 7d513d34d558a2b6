/*
 * Sends the headers' fleetId and the booking id through repository.fetchStations while loading
 * shows. Success sets cancelled to true, and failure posts the error to errors.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import org.json.JSONObject
import javax.inject.Inject

/** Cancels a booking on the server ("cancel"); [cancelled] says when it is done. */
class CancelViewModel @Inject constructor() : AppViewModel() {

    val cancelled = LiveData2<Boolean>()

    fun cancelBook(bookId: String) {
        val params = JSONObject()
        params.put("fleetId", repository.getHeaders()["fleetId"])
        params.put("bookId", bookId)
        showLoading()
        // Each path hides the loading shown above before it publishes its result.
        launchRequest(viewModelScope, { repository.fetchStations(params) }, {
            hideLoading()
            cancelled.value = true
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }
}
