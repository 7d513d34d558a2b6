package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The list of emergency contacts (/api/v3/emergency/get_list_contact). */
class EmergencyViewModel @Inject constructor() : AppViewModel() {

    private val contacts = LiveData2<List<EmergencyContact>>()

    fun getContacts(): LiveData2<List<EmergencyContact>> = contacts

    /** The name the description speaks of: the fleet's. */
    fun getDescriptionValue(): String = fleetName()

    fun loadContacts() {
        showLoading()
        viewModelScope.launchTask({ repository.getEmergencyContact() }, {
            hideLoading()
            contacts.value = it
        }) {
            hideLoading()
            errors.value = it
        }
    }
}
