/*
 * Saves or deletes one saved place through the repository, showing loading around each request;
 * results come back as LiveData: the place as saved, a finished signal after a delete, or
 * error_server_unavailable for any failure.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import javax.inject.Inject

/**
 * One saved place: saving it (/api/v3/favourite/add_place for a new one, /edit_place for one with
 * an id) and deleting it (/api/v3/favourite/delete_place).
 */
class PlaceDetailViewModel @Inject constructor() : AppViewModel() {

    private val savedPlace = LiveData2<Location2>()
    private val errorMessage = LiveData2<Int>()
    private val finished = LiveData2<Any>()
    private val message = LiveData2<Int>()

    /** The place as saved. */
    fun getSavedPlace(): LiveData2<Location2> = savedPlace

    fun getErrorMessage(): LiveData2<Int> = errorMessage

    /** Set once the place is deleted. */
    fun getFinished(): LiveData2<Any> = finished

    fun getMessage(): LiveData2<Int> = message

    fun savePlace(place: Location2, type: Location2.PlaceType, name: String) {
        showLoading()
        // The name and type are written onto the caller's own place before the request, so that
        // object keeps them even when the save fails.
        place.name = name
        place.type = type.value
        val params = HashMap<String, Any>()
        params["name"] = name
        params["type"] = type.value
        params["address"] = place.address ?: ""
        // geo is sent only when the place has coordinates; the server gets no geo key otherwise.
        place.geo?.let { params["geo"] = it.toList() }
        // An empty id means the place was never stored: it goes to add_place with no id, while any
        // other id is sent and edit_place is called.
        val isNew = place.id.isEmpty()
        if (!isNew) params["id"] = place.id
        launchRequest(viewModelScope, {
            if (isNew) repository.addPlace(params) else repository.editPlace(params)
        }, {
            hideLoading()
            savedPlace.value = place
        }, onError = {
            hideLoading()
            errorMessage.value = R.string.error_server_unavailable
        })
    }

    fun deletePlace(id: String) {
        showLoading()
        launchRequest(viewModelScope, { repository.deletePlace(id) }, {
            hideLoading()
            finished.value = it
        }, onError = {
            hideLoading()
            errorMessage.value = R.string.error_server_unavailable
        })
    }
}
