package unnamed

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import javax.inject.Inject

/**
 * The web pages shown in the app (event pages, the web app in session mode): the user's session
 * for the page, the hosts, the places to hand the page, and sharing.
 */
class FeedDetailViewModel @Inject constructor() : AppViewModel() {

    private val session = LiveData2<UserSession>()
    private val locations = LocationStore()

    /** The signed-in user's session, for pages that act for the user: the web app's token from the server. */
    fun userSession(): LiveData2<UserSession> {
        launchRequest(viewModelScope, { repository.getPwaToken() }, { session.value = UserSession(it.token) })
        return session
    }

    fun isAuthenticated(): Boolean = repository.getCurrentAccount() != null

    /** Where the fleet's event pages are served from (its event setting). */
    fun eventsBaseUrl(): String = prefs().getEventSetting()?.urlOfPax ?: ""

    /** The web app's host. */
    fun hostUrl(): String? = repository.getRatingInfo()?.pwaUrl

    fun countryCode(): String? = prefs().getCountryCode()

    fun locationStore(): LocationStore = locations

    fun shareLink(url: String?, eventId: String?, type: String? = null, activity: Activity) =
        getShortLink(url, eventId, type, activity)

    fun handleShareModel(shareModel: ShareModel, activity: Activity) = share(shareModel, activity)

    fun markCampaignSeen(campaignId: String) = trackNotify(campaignId)

    /** The pickup and destination handed to the web app, when the screen was given them. */
    class LocationStore {
        private var pickup: SearchDetail? = null
        private var destination: SearchDetail? = null

        fun pickup(): SearchDetail? = pickup

        fun destination(): SearchDetail? = destination

        fun set(pickup: Location2?, destination: Location2?) {
            this.pickup = pickup?.let { SearchDetail(it) }
            this.destination = destination?.let { SearchDetail(it) }
        }
    }

    /** A place as the web app takes it: its JSON. */
    class SearchDetail(val location: Location2) {
        val searchDetailObject: String
            get() = Gson().toJson(location)
    }
}
