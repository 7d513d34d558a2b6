package unnamed

import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope as lv4
import org.json.JSONObject

// Remote API calls for settings, inbox, ratings, chat and home screens,
// plus the socket connect hook.
@Singleton
class RemoteDataSource(
    private val api: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val apiClient: ApiClient,
    private val config: AppDataRepository
) : DataSource {

    companion object {
        /**
         * Shared by every instance; reading it before anything assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var scope: lv4
    }

    override fun connect(
        queries: JSONObject,
        mListener: ConnectResponse.ConnectListener?,
        connectResponse: ConnectResponse?
    ) {
        // Passes this data source along with the listener and response holder, so apiClient gets
        // all three together.
        apiClient.connectWithQueries(queries, mListener, connectResponse, this)
    }

    override suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>):
            SettingResponse.FaceMaskAuth {
        return retryIO { api.getFaceMaskAuthSetting("${baseUrl}/api/v3/setting/facemask", queries) }
    }

    override suspend fun getHomeMerchants(queries: HashMap<String, Any>):
            HashMap<String, Any> {
        // Home screen data comes from menuApi under paxUrl, not baseUrl.
        return retryIO { menuApi.getHomeMerchants("$paxUrl/merchant/home", queries) }
    }

    override suspend fun otherApps(queries: HashMap<String, Any>): Any {
        return retryIO { api.getOtherApps("${baseUrl}/api/v3/setting/other_apps", queries) }
    }

    override suspend fun getInboxDetail(
        contentId: String
    ): InboxDetailResponse {
        // The id becomes the last path segment, so "abc" gives ".../InboxContent/abc".
        return retryIO { api.getInboxDetail("${mediaUrl}/api/v1/object/InboxContent/$contentId") }
    }

    override suspend fun payOutStandingReceipt(queries: HashMap<String, Any>): PayOutStandingResponse {
        return retryIO { api.payOutstandingReceipt("${baseUrl}/api/v3/payment/pay_outstanding", queries) }
    }

    override suspend fun getInboxUnRead(queries: HashMap<String, Any>):
            InboxUnReadResponse {
        return retryIO { api.getInboxUnRead("${mediaUrl}/api/v1/report/inbox-notification", queries) }
    }

    override suspend fun pushLanguage(queries: HashMap<String, Any>): Any {
        return retryIO { api.pushLanguage("${baseUrl}/api/v3/setting/update_language", queries) }
    }

    override suspend fun getIntercityZoneName(geo: String): IntercityZone {
        return retryIO { api.getIntercityZoneName("${baseUrl}/api/v3/intercity/getzonebygeo", geo) }
    }

    override suspend fun getHomeComponent(homeId: String, currencyISO: String): HashMap<String, Any> {
        return retryIO {
            menuApi.getHomeComponent(
                "$paxUrl/home/$homeId",
                currencyISO
            )
        }
    }

    override suspend fun rating(queries: HashMap<String, Any>):
            RatingResponse {
        return retryIO { api.rating("${baseUrl}/api/v3/rating", queries) }
    }

    override suspend fun loadMessage(bookId: String): List<ChatMessage> {
        return retryIO { api.loadMessage("${baseUrl}/api/v3/logchat", bookId) }
    }

    override suspend fun getFleetInfo(object1: JSONObject): FleetInfo2 {
        // Goes over apiClient rather than HTTP and is not wrapped in retryIO, so a single failure
        // reaches the caller. The same holds for the other sendNotify and emitRequest calls.
        return apiClient.sendNotify("getFleetInfo", object1, FleetInfo2::class.java)
    }

    override suspend fun getLogLevel(accessToken: String): LogLevelResponse {
        // Made once with no retryIO, and it builds the URL with getBaseUrl() instead of the
        // baseUrl used above.
        return api.getLogLevel("${getBaseUrl()}/api/log_level", accessToken)
    }

    override suspend fun readInbox(object1: JSONObject): Any {
        return apiClient.sendNotify("readInbox", object1, Any::class.java)
    }

    override suspend fun trackUrl(u: String): LinkTrackResponse {
        return api.trackUrl("${getBaseUrl()}/api/v2/trackURL", u)
    }

    override suspend fun getPaxGroupByAppName(): List<FleetInfo3> {
        // App name and platform are fixed here, so callers cannot ask about another app.
        return api.getPaxGroupByAppName("${getBaseUrl()}/api/setting/getPaxGroupByAppName", "gojo_p", "android")
    }

    override suspend fun logout(object1: JSONObject): Any {
        return apiClient.emitRequest("logout", object1, Any::class.java)
    }

    override suspend fun fetchRq(object1: JSONObject): BookEvent {
        return apiClient.emitRequest("rq", object1, BookEvent::class.java)
    }
}
