package unnamed

import com.facebook.AccessToken
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
    private val api: ApiService,
     val menuApi: MenuApi,
    private val gson: Gson,
    private val apiClient: SocketManager,
    private val config: AppDataRepository

) : DataSource {
    companion object {
        private lateinit var scope: CoroutineScope
    }

    override suspend fun getCarPrice(queries:HashMap<String, Any?>) = retryIO {
        val na = api
        val url = getServerUrl() + "/api/v3/car_type/price_info"
        na.fetchCarPrice(url, queries)

    }

    override suspend fun getShortLinkShare(queries:HashMap<String, Any?>)= retryIO {
        val na= api
        val url= getServerUrl() + "/api/v3/deeplink"
        na.fetchShortLink(url,queries)
    }

    override suspend fun editPaxBooking(payload: JSONObject) =
        apiClient.emitRequest("paxEditBooking", payload, UpdateResponse::class.java)

    override suspend fun getChangeDesETA(queries: HashMap<String, Any?>) = retryIO {
        val na = api
        val url = getServerUrl() + "/api/v3/eta/eta_fare_with_booking"
        na.fetchEtaFare(url, queries)

    }

    override suspend fun getTicketDetailFromServer(queries:HashMap<String, Any?>) = retryIO {
        val na= api
        val url= getServerUrl() + "/api/v3/payment/get_ticket"
        na.fetchTicket(url,queries)
    }

    /**
     * The host comes from the caller here, not from getServerUrl().
     */
    override suspend fun updateKeyReferralEdited(queries:HashMap<String, Any?>,server:String) = retryIO {
        val na= api
        val url= server + "/api/v3/referral/edited_code"
        na.fetchEditedCode(url,queries)
    }

    override suspend fun getClientSecret(queries: HashMap<String, Any?>) = retryIO {
        val na= api
        val url= getServerUrl() + "/api/v3/payment/get_client_secret"
        na.fetchClientSecret(url,queries)
    }

    /**
     * The caller's map is filled in place and also sent as the request. When config.userInfo is
     * null, no grant type or client credentials are added, and the map goes out as passed.
     */
    suspend fun requestOAuthToken(map:HashMap<String, Any?>): TokenResponse {
        config.userInfo?.let { userInfo ->
            // Facebook accounts authenticate with their social token, all others with the device token
            if (userInfo.provider == UserInfo.SocialProvider.FaceBook.value) {
                map["grant_type"] = "social_token"
                map["social_provider"] = UserInfo.SocialProvider.FaceBook.value
                map["social_id"] = userInfo.socialUserId.orEmpty()
                // With no current Facebook access token this sends an empty social_token rather
                // than leaving the key out.
                map["social_token"] = AccessToken.getCurrentAccessToken()?.token.orEmpty()
            } else {
                map["grant_type"] = "device_token"
                map["device_token"] = userInfo.imei.orEmpty()
                val phone = userInfo.phoneFormat
                // The phone object is only added when a formatted phone exists; otherwise the key
                // is absent.
                if (phone != null) {
                    map["phone"] = hashMapOf(
                        "number" to phone.number,
                        "country" to phone.country
                    )
                }
            }

            // The client id depends on the fleet of the current user, so the token is tied to that
            // fleet.
            val clientId = ProfileRequestBuilder.MapTokenClient.getClientId(userInfo.fleetId)
            // a configured fleet secret wins over the one derived from the client id
            val clientSecret = config.fleetCodes[1].orEmpty().ifEmpty { (ProfileRequestBuilder.MapTokenClient.getClientSecret(clientId)) }
            map["client_id"] = clientId
            map["client_secret"] = clientSecret

        }

        // Unlike the retryIO calls, this token request and the upload below are tried once, and
        // they use the base URL instead of the server URL.
        return api.requestToken(url = getBaseUrl() + "/oauth/app/token", queries = map)
    }

    override suspend fun uploadDocument(file:UploadForm.Part, passportImageMetadata:UploadBody): DocumentUploadResponse {
        return api.uploadDocument(getBaseUrl() + "/api/v3/user/upload_document",file,passportImageMetadata)
    }

    override suspend fun getConfigRemote(appId:String):LocationUpdate = retryIO {
        val na = api
        // Read from a fixed static host, keyed by appId, so no server URL is needed.
        val url = "https://static-config.example/static/$appId.json"
        na.fetchFile(url)
    }

    override suspend fun getTrackingDrv(payload: JSONObject) =
        apiClient.sendNotify("getTrackingDrv", payload, TrackingResponse::class.java)

    override suspend fun editNoteBooking(payload: JSONObject) =
        apiClient.emitRequest("editNoteBooking", payload, NoteEvent::class.java)

    override fun isConnected() = apiClient.connected()

    override suspend fun getTransactionHistory(queries: HashMap<String, Any?>) = retryIO {
        val na = api
        // Uses the media host and the v1 API, unlike the v3 server calls.
        val url = getMediaUrl() + "/api/v1/report/pax-transaction-history"
        na.fetchTransactionHistory(url, queries)
    }

    override suspend fun editProfile(payload: JSONObject) =
        apiClient.emitRequest("editProfile", payload, ProfileResponse::class.java)

    /**
     * Only CONNECTING counts here; isConnected is answered separately by the socket.
     */
    override fun isConnecting() = apiClient.status == SocketStatus.CONNECTING
    override suspend fun getTravelerInfo()= retryIO {
        val na=api
        val url=getServerUrl()+ "/api/v3/corporate/traveler"
        na.fetchTravelerInfo(url)
    }

    override suspend fun updateShareLocation(payload: JSONObject) =
        apiClient.emitRequest("updateShareLocation", payload, ShareLocationResponse::class.java)

    override suspend fun getContacts() = retryIO {
        val na = api
        val url = getServerUrl() + "/api/v3/emergency/get_contacts"
        na.fetchContacts(url)
    }

    override suspend fun referUser(payload: JSONObject):UserInfoResponse {
        // The connection to the base URL is requested before the push is sent.
        connectMqtt(getBaseUrl())
         return apiClient.sendPush("refer_user",payload,UserInfoResponse::class.java)
    }

    override suspend fun updateTipBookRemote(queries:HashMap<String, Any?>) = retryIO {
        val na= api
        val url= getServerUrl()+ "/api/v3/booking/update_tip"
        na.updateTipBook(url,queries)
    }
}
