/*
 * Exposes the stored user profile directly, and fetches point info as LiveData while showing a
 * loading indicator around the API call.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import unnamed.PointInfoResponse as PointInfo
import javax.inject.Inject

class PointViewModel @Inject constructor() : BaseViewModel() {

    fun getPointDetails(): UserInfo.UserProfile = repository.userInfoSettings

    fun getPointInfo(): LiveData<PointInfo> = liveData {
        showLoading()
        val data = callApi { repository.getPoint() }
        hideLoading()
        emit(data)
    }
}
