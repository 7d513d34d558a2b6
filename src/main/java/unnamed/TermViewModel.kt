package unnamed

import javax.inject.Inject

/** The terms of use and privacy policy the server sent for passengers, as stored on the device. */
class TermViewModel @Inject constructor() : AppViewModel() {

    fun terms(): TermsModel.TermsPolicy? = prefs().getTermsModel()?.pax
}
