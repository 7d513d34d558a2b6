package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** One inbox message's content (/api/v1/object/InboxContent/<id>). */
class InboxDetailViewModel @Inject constructor() : AppViewModel() {

    val detail = LiveData2<InboxDetailResponse>()

    fun loadDetail(inboxId: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.getInboxDetail(inboxId) }, {
            hideLoading()
            detail.value = it
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }
}
