/*
 * Shows the loading indicator, loads the message and publishes it through detail. Only after that
 * load succeeds does it send the read mark, so a failed load sets errors and marks nothing.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/** One inbox message's content (/api/v1/object/InboxContent/<id>); once shown, it is read ("readInbox"). */
class InboxDetailViewModel @Inject constructor() : AppViewModel() {

    val detail = LiveData2<InboxDetailResponse>()

    fun loadDetail(inboxId: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.getInboxDetail(inboxId) }, {
            hideLoading()
            detail.value = it
            // The read mark passes no success or error handler.
            launchRequest(viewModelScope, { repository.readInbox(JSONObject().put("id", inboxId)) })
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }
}
