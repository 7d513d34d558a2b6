package unnamed

import javax.inject.Inject

/** The personal-info screen: the signed-in user as stored, and where its pictures are served from. */
class ProfilePresenter @Inject constructor() : AppViewModel() {

    val userInfo: UserInfo?
        get() = repository.getCurrentAccount()

    val imageBaseUrl: String
        get() = prefs().getServerImage() ?: ""

    /** The fleet asks for the national IC (its number or its picture). */
    val isNationalIcEnabled: Boolean
        get() = prefs().isCompulsoryIdNationalIcInPaxApp() || prefs().isCompulsoryNationalIcDocumentInPaxApp()
}
