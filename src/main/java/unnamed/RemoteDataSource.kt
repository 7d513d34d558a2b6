/*
 * Wraps each remote operation behind the DataSource interface, sending it either as a named socket
 * event through ApiClient or as an HTTP call through ApiService or MenuApi. HTTP URLs are built on
 * every call from one of three hosts read fresh from AppDataRepository: the base URL, the pax URL
 * used by the menu service, and the report URL exposed as the media URL. Most HTTP calls run
 * inside retryIO, which on an "invalid_request" error starts refreshToken, waits, and repeats the
 * call once. refreshToken calls requestOAuthToken and stores the reply through the repository, and
 * a companion Job keeps a second refresh from starting while one is active. Socket calls use the
 * client that connect and connectMqtt set up.
 */
package unnamed

import android.location.Location
import com.facebook.AccessToken
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.socket.client.IO as SocketSetup
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import okhttp3.MultipartBody
import okhttp3.MultipartBody as UploadForm
import okhttp3.RequestBody
import okhttp3.RequestBody as UploadBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * One shared instance uses two transports: socket events, whose names must match what the server
 * listens for, and HTTP calls, whose URLs are a base URL plus a fixed path.
 */
// Remote calls over the REST APIs and the socket client.
@Singleton
class RemoteDataSource @Inject constructor(
    private val api: ApiService,
    private val apiClient: ApiClient,
    private val menuApi: MenuApi,
    private val config: AppDataRepository,
    private val gson: Gson
) : DataSource {

  /**
   * The Job lives in the companion, not the instance, so it is shared across the class;
   * refreshToken reads and writes it only while holding the companion lock, and a still-active job
   * makes later refresh requests return at once.
   */
  companion object {
    private var scope: Job? = null
  }

    // The pieces of this class named its transports and base URLs differently; these join the names.
    @get:JvmName("appApiValue")
    private val appApi: ApiService get() = api
    /**
     * The socket-event methods below use this alias and apiClient interchangeably; both name the
     * same injected client.
     */
    private val socket: ApiClient get() = apiClient
    /**
     * These getters re-read the repository on every access, so a host changed in config applies to
     * the next request; the JvmName renames stop the generated getters from clashing on the JVM
     * with the getBaseUrl, getMediaUrl and getPaxUrl functions.
     */
    @get:JvmName("baseUrlValue")
    private val baseUrl: String get() = getBaseUrl()
    @get:JvmName("mediaUrlValue")
    private val mediaUrl: String get() = getMediaUrl()
    @get:JvmName("paxUrlValue")
    private val paxUrl: String get() = getPaxUrl()

    fun getAppApi(): ApiService = api

    fun getServerUrl(): String = getBaseUrl()

    /**
     * The media host is the repository's report URL; the /api/v1/report and /api/v1/object paths
     * below are built on it.
     */
    fun getMediaUrl(): String = config.getReportUrl()

    fun getPaxUrl(): String = config.getPaxUrl()

    /**
     * Flattens a JSON payload into the map form that the REST service methods take as query data.
     */
    private fun toHashMap(json: JSONObject): HashMap<String, Any> = json.toHashMap()

    /**
     * emitRequest takes the server's event name, the JSON payload, and the class the reply is
     * parsed into; this and the other socket calls have no retry wrapper, so a failure reaches the
     * caller unchanged.
     */
    override suspend fun deleteCreditToken(json: JSONObject): DeleteResponse {

        return socket.emitRequest(
            "deleteListCreditToken",

            json,

            DeleteResponse::class.java


        )
    }

    /**
     * tertiaryBaseUrl resolves to getMediaUrl, so this report path is requested from the media
     * host rather than the base URL.
     */
    override suspend fun getCompletedBookingCount(
    ): CompletedBookingCountResponse = retryIO {

        appApi.requestCompletedBookings(

            tertiaryBaseUrl +

                    "/api/v1/report/completed-bookings"
        )
    }

    /**
     * The reply is parsed as Any, so the caller receives whatever shape the client produces
     * without a typed model.
     */
    override suspend fun sendSos(json: JSONObject): Any {

        return socket.emitRequest(
            "sos",

            json,

            Any::class.java


        )
    }

    override suspend fun deleteInboxList(json: JSONObject): Any {

        return socket.emitRequest(
            "deleteListInbox",

            json,

            Any::class.java


        )
    }

    /**
     * No query map is sent; the server identifies the caller from the request alone.
     */
    override suspend fun getPwaToken(
    ): PwaTokenResponse = retryIO {

        appApi.requestPwaToken(
            getBaseUrl() + "/api/v3/get_pwa_token",
        )
    }


    override suspend fun switchProvider(
        json: JSONObject
    ): SwitchProviderResponse {

        return socket.emitRequest(
            "switchProvider",
            json,
            SwitchProviderResponse::class.java
        )
    }

    override fun disconnectSocket() {
        socket.disconnect()
    }

    /**
     * Same path as getListPlace further down, but the reply is parsed as PopupState instead of
     * PlaceResponse.
     */
    override suspend fun getPlaces(
        queries: HashMap<String, Any>,
    ): PopupState = retryIO {

        appApi.requestPlaces(
            getBaseUrl() + "/api/v3/favourite/get_places",
            queries
        )
    }

    override suspend fun topUp(
        queries: HashMap<String, Any>,
    ): PaymentIntentResponse = retryIO {

        appApi.requestTopUp(
            getBaseUrl() + "/api/v3/topup_pax_wallet",
            queries,
        )
    }


    override suspend fun editPlace(
        queries: HashMap<String, Any>
    ): PlaceResponse = retryIO {

        appApi.requestEditPlace(
            getBaseUrl() + "/api/v3/favourite/edit_place",
            queries,
        )
    }


    override suspend fun getPointHistory(
        currentPage: Int,
        pageSize: Int,
        type: String

    ): PointHistoryModels = retryIO {

        appApi.requestPointHistory(
            getBaseUrl() + "/api/points/history",
            currentPage,
            pageSize,
            type,
        )
    }

    /**
     * Shares requestTopUp and its response type with topUp; only the path differs, so the two
     * top-up kinds are told apart by URL alone.
     */
    override suspend fun topUpByWallet(

        queries: HashMap<String, Any>,

        ):

            PaymentIntentResponse =

        retryIO {

            appApi.requestTopUp(

                getBaseUrl() + "/api/v3/topup_by_wallet",

                queries,
            )
        }

    override suspend fun editReferralCode(

        queries: HashMap<String, Any>

    ):

            ReferralResult =

        retryIO {

            appApi.requestEditReferralCode(

                getBaseUrl() + "/api/v3/referral/edit_code",

                queries,
            )
        }

    /**
     * No parameters are sent, so the point info returned depends only on the server's view of the
     * current user.
     */
    override suspend fun getPointInfo(
    ):

            PointInfoResponse =

        retryIO {

            appApi.requestPointInfo(

                getBaseUrl() + "/api/points/get",


                )

        }

    override suspend fun trackNotify(

        queries: HashMap<String, Any>

    ):

            Any =

        retryIO {

            appApi.requestNotificationTracking(

                getBaseUrl() + "/api/notification_tracking",

                queries,

                )

        }

    override suspend fun changePaymentMethod(

        json: JSONObject

    ): ChangePaymentMethodResponse {

        return socket.emitRequest(
            "change_payment_method",

            json,

            ChangePaymentMethodResponse::class.java


        )
    }

    /**
     * Reads the redeemable point list; redeemPoint further down posts to the redeem path on the
     * same host.
     */
    override suspend fun getPointList(
    ):

            PointListResponse =

        retryIO {

            appApi.requestPointList(

                getBaseUrl() + "/api/points/check_redeem")
        }

    /**
     * The three bases map onto the hosts as primary to base URL, secondary to pax URL and tertiary
     * to media URL, each recomputed on access.
     */
    override val primaryBaseUrl: String get() = getBaseUrl()
    override val secondaryBaseUrl: String get() = getPaxUrl()
    override val tertiaryBaseUrl: String get() = getMediaUrl()

    /**
     * The caller passes the whole translation URL, so no configured host is added in front of it.
     */
    override suspend fun translate(
        to: String,
        input: String,
        translateURL: String,
        fleetId: String,
        userId: String
    ) = retryIO {
        api.translate(translateURL, to, input, fleetId, userId)
    }

    // Called directly, without the retry wrapper.
    override suspend fun geoLocationRouting(body: HashMap<String?, Any?>): GeoLocationsResponse {
        return api.getGeoLocations(
            primaryBaseUrl + "/api/v2/distance/geoLocations",
           body
        )
    }

    /**
     * Referral history is a report, so it comes from the media host instead of the base URL.
     */
    override suspend fun getReferralHistoryNew(queries: HashMap<String, Any>): ReferralHistoryResponse {
        return retryIO {
            api.getReferralHistory(
                getMediaUrl() + "/api/v1/report/app-referral-history",queries
            )
        }
    }

    override suspend fun unlinkToSocial(queries: HashMap<String, Any>): UnlinkSocialResponse {
        return retryIO {
            api.unlinkSocial(getBaseUrl() + "/api/v3/profile/unlink_social", queries)
        }
    }

    override suspend fun getAboutSetting(queries: HashMap<String, Any>): AboutSettingResponse {
        return retryIO {
            api.getAboutSetting(getBaseUrl() + "/api/v3/about/get_content", queries)
        }
    }

    /**
     * This overload puts the route id into the path and sends the count and trip type as query
     * values; the two-id overload below asks for route pricing instead, yet both parse into
     * RouteDetailResponse.
     */
    override suspend fun getRouteDetail(
        id: String,
        number: Int,
        tripType: String
    ): RouteDetailResponse {
        return retryIO {
            api.getRouteDetail(
                getBaseUrl() + "/api/v3/intercity/routes/$id",
                number,
                tripType
            )
        }
    }

    override suspend fun updateContact(queries: HashMap<String, Any>): Any {
        return retryIO {
            api.updateContact(getBaseUrl() + "/api/v3/emergency/update_contact", queries)
        }
    }



    /**
     * The parameter is named JSONObject, so inside this body that name refers to the value, not
     * the type.
     */
    override suspend fun getAirlineFlightSchedules(JSONObject:JSONObject): AirlineFlightSchedulesResponse {
        return apiClient.emitRequest("airlineFlightSchedules", JSONObject, AirlineFlightSchedulesResponse::class.java)

    }

    override suspend fun getRouteDetail(
        fromId: String,
        toId: String
    ): RouteDetailResponse {
        return retryIO {
            api.getRoutePricing(
                getBaseUrl() + "/api/v3/intercity/route-pricing",
                fromId,
                toId
            )
        }
    }

    override suspend fun updateIntercityCreditToken(JSONObject:JSONObject): ApiResponse {
        return apiClient.emitRequest("updateCreditToken", JSONObject, ApiResponse::class.java)

    }


    /**
     * Attributes come from the menu service on the pax host, not from the main API.
     */
    override suspend fun getAttributes(queries: HashMap<String, Any>): Any {
        return retryIO {
            menuApi.getAttributes(getPaxUrl() + "/attribute", queries)
        }
    }

    /**
     * The JSON payload is turned into a map because the REST method takes map queries.
     */
    override suspend fun getSOSNumberAsync(queries: JSONObject): SosNumberResponse {
        return retryIO {
            api.getSosNumber(
                getBaseUrl() + "/api/v3/get_sos_phonenumber",
                queries.toHashMap()
            )
        }
    }
    /**
     * Sent as a socket event, so a destination change skips retryIO and the token refresh it can
     * trigger.
     */
    override suspend fun updateDestinationDriverWebsocket(JSONObject:JSONObject):UpdateDestinationResponse =apiClient.emitRequest("updateDestinationPsg",JSONObject,UpdateDestinationResponse::class.java)


    override suspend fun getBanners(queries: HashMap<String, Any>): List<BannerAd> {
        return retryIO {
            api.getBanners(getBaseUrl() + "/api/v3/setting/get_banner_ads", queries)
        }
    }

    override suspend fun notifyDeviceTokenUpgrade(JSONObject:JSONObject):Any=
        apiClient.emitRequest("updateDeviceToken",JSONObject,Any::class.java)

    override suspend fun getBonusTopUp(queries: HashMap<String, Any>): BonusTopUpResponse {
        return retryIO {
            api.checkBonusTopUp(getBaseUrl() + "/api/v3/check_bonus_top_up", queries)
        }
    }

    /**
     * Uses a separate event from updateDestinationDriverWebsocket but parses the same
     * UpdateDestinationResponse.
     */
    override suspend fun updateDestinationDriverWebsocketExtra(JSONObject:JSONObject):UpdateDestinationResponse =
        apiClient.emitRequest("updateExtraDestinationPsg",JSONObject,UpdateDestinationResponse::class.java)

    override suspend fun getCancelAmountWebSocket(JSONObject:JSONObject): CancelAmountResponse =
        apiClient.emitRequest("getCancelAmount",JSONObject,CancelAmountResponse::class.java)


    /**
     * Not wrapped in retryIO, so an HttpException from the upload reaches the caller unconverted.
     */
    override suspend fun uploadSuperHelperImages(
        part: MultipartBody.Part,
        body: RequestBody
    ): List<String> {
        return api.uploadSuperHelperImage(
            primaryBaseUrl + "/api/v3/super-helper/upload",
            part,
            body
        )
    }

    /**
     * The return type is inferred from fetchCarPrice; na and url only hold the service and the
     * built address for that one call.
     */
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

    override suspend fun editPaxBooking(payload: JSONObject): UpdateResponse =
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
     * The host comes from the caller, so this request can target a server other than the
     * configured base URL.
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
     * Writes the grant fields straight into the caller's map and sends it; when the repository has
     * no user info, the map goes out exactly as passed in. It is not run through retryIO, so a
     * rejected token request cannot set off another refresh from inside the refresh.
     */
    suspend fun requestOAuthToken(map:HashMap<String, Any?>): TokenResponse {
        config.userInfo?.let { userInfo ->
            // Facebook accounts authenticate with their social token, all others with the device token
            if (userInfo.provider == UserInfo.SocialProvider.FaceBook.value) {
                map["grant_type"] = "social_token"
                map["social_provider"] = UserInfo.SocialProvider.FaceBook.value
                map["social_id"] = userInfo.socialUserId.orEmpty()
                map["social_token"] = AccessToken.getCurrentAccessToken()?.token.orEmpty()
            } else {
                map["grant_type"] = "device_token"
                map["device_token"] = userInfo.imei.orEmpty()
                // The phone is sent as a nested map of number and country only when a formatted
                // phone exists; otherwise no phone key is added.
                val phone = userInfo.phoneFormat
                if (phone != null) {
                    map["phone"] = hashMapOf(
                        "number" to phone.number,
                        "country" to phone.country
                    )
                }
            }

            // The client id is derived from the user's fleet id, and the secret fallback on the
            // next line is derived from that id.
            val clientId = ProfileRequestBuilder.MapTokenClient.getClientId(userInfo.fleetId)
            // a configured fleet secret wins over the one derived from the client id
            val clientSecret = config.fleetCodes[1].orEmpty().ifEmpty { (ProfileRequestBuilder.MapTokenClient.getClientSecret(clientId)) }
            // For example, a null or empty fleetCodes[1] gives "" after orEmpty, so ifEmpty swaps
            // in the secret derived from clientId; any non-empty configured value is sent
            // unchanged.
            map["client_id"] = clientId
            map["client_secret"] = clientSecret

        }

        // The token endpoint is always on the base URL, whichever grant type was filled in above.
        return api.requestToken(url = getBaseUrl() + "/oauth/app/token", queries = map)
    }

    /**
     * The document upload is sent once, with no retry and no error conversion.
     */
    override suspend fun uploadDocument(file:UploadForm.Part, passportImageMetadata:UploadBody): DocumentUploadResponse {
        return api.uploadDocument(getBaseUrl() + "/api/v3/user/upload_document",file,passportImageMetadata)
    }

    /**
     * The address is absolute and independent of the configured hosts; only the app id picks the
     * JSON file.
     */
    override suspend fun getConfigRemote(appId:String):LocationUpdate = retryIO {
        val na = api
        val url = "https://static-config.example/static/$appId.json"
        na.fetchFile(url)
    }

    /**
     * Goes through sendNotify rather than emitRequest; how the reply is awaited is decided inside
     * the client.
     */
    override suspend fun getTrackingDrv(payload: JSONObject): TrackingResponse =
        apiClient.sendNotify("getTrackingDrv", payload, TrackingResponse::class.java)

    override suspend fun editNoteBooking(payload: JSONObject): NoteEvent =
        apiClient.emitRequest("editNoteBooking", payload, NoteEvent::class.java)

    override fun isConnected() = apiClient.connected()

    override suspend fun getTransactionHistory(queries: HashMap<String, Any?>) = retryIO {
        val na = api
        val url = getMediaUrl() + "/api/v1/report/pax-transaction-history"
        na.fetchTransactionHistory(url, queries)
    }

    override suspend fun editProfile(payload: JSONObject): ProfileResponse =
        apiClient.emitRequest("editProfile", payload, ProfileResponse::class.java)

    /**
     * Returns true only while the client's status is exactly CONNECTING, so it is false both when
     * connected and when disconnected.
     */
    override fun isConnecting() = apiClient.status == SocketStatus.CONNECTING
    override suspend fun getTravelerInfo()= retryIO {
        val na=api
        val url=getServerUrl()+ "/api/v3/corporate/traveler"
        na.fetchTravelerInfo(url)
    }

    override suspend fun updateShareLocation(payload: JSONObject): ShareLocationResponse =
        apiClient.emitRequest("updateShareLocation", payload, ShareLocationResponse::class.java)

    override suspend fun getContacts() = retryIO {
        val na = api
        val url = getServerUrl() + "/api/v3/emergency/get_contacts"
        na.fetchContacts(url)
    }

    /**
     * connectMqtt opens the connection only if the client is not yet connected, so the push below
     * always goes out after a connect attempt.
     */
    override suspend fun referUser(payload: JSONObject):UserInfoResponse {
        connectMqtt(getBaseUrl())
         return apiClient.sendPush("refer_user",payload,UserInfoResponse::class.java)
    }

    override suspend fun updateTipBookRemote(queries:HashMap<String, Any?>) = retryIO {
        val na= api
        val url= getServerUrl()+ "/api/v3/booking/update_tip"
        na.updateTipBook(url,queries)
    }

    //media social content
    override suspend fun getSocialMedia(mediaType: String): SocialMediaResponse = api.socialMedia(
        getBaseUrl() + "/api/setting/socialmedia",
        mediaType,
        "android"
    )

    /**
     * Profile data is read through retryIO, so an "invalid_request" reply refreshes the token and
     * asks once more.
     */
    override suspend fun getUserInfo(
        queries: HashMap<String, Any>
    ): UserInfo = retryIO {
        api.fetchUserInfo(
            getBaseUrl() + "/api/v3/passenger/user_info", queries
        )
    }

    override suspend fun updateTipToServer(
        queries: HashMap<String, Any>
    ): Any = retryIO {
        api.updateTips(
            getBaseUrl() + "/api/v3/user/update_tips", queries
        )
    }

    // The server URL is passed in by the caller instead of the default base URL
    override suspend fun getContentShareReferral(
        fleetId: String,
        promo: String?,
        amount: String?,
        code: String?,
        server: String?
    ): SocialShareInfo = retryIO {
        // The arguments are passed as fleet id, promo, code, the fixed role "passenger", then
        // amount, an order that differs from this method's own parameters.
        api.referralSocial(
            server + "/api/setting/referral_social",
            fleetId, promo, code, "passenger", amount
        )
    }

    override suspend fun getValueDefault(fleetID: String): DefaultValueResponse = retryIO {
        api.defaultValueTopup(
            getBaseUrl() + "/api/setting/default_value_topup",
            fleetID
        )
    }

    /**
     * Unlike uploadImageChat, this upload has no retry wrapper.
     */
    override suspend fun uploadDeliveryImage(
        file: MultipartBody.Part,
        description: RequestBody
    ): List<String> = api.uploadDelivery(getBaseUrl() + "/api/v3/delivery/upload", file, description)

    override suspend fun getDriverInfo(req: JSONObject): DriverInfo =
        apiClient.emitRequest("drvInfo", req, DriverInfo::class.java)

    override suspend fun getWalletInfo(queries: HashMap<String, Any>): WalletInfoResponse = retryIO {
        api.paxWallet(
            getBaseUrl() + "/api/v3/get_pax_wallet", queries
        )
    }

    override suspend fun uploadImageChat(
        part: MultipartBody.Part,
        description: RequestBody
    ): List<String> = retryIO {
        // The description is passed before the file part here, the reverse of the other upload
        // calls.
        api.uploadChat(getBaseUrl() + "/api/v3/chat/upload", description, part)
    }

    override suspend fun getETA(queries: HashMap<String, Any>): BookETAResponse = retryIO {
        api.etaFareMultiCartype(
            getBaseUrl() + "/api/v3/eta/eta_fare_multi_cartype", queries
        )
    }

    /**
     * The service result is bound to token and returned as the UnlinkSocialResponse.
     */
    override suspend fun linkToSocial(queries: HashMap<String, Any>): UnlinkSocialResponse = retryIO {
        val token = api.linkSocial(
            getBaseUrl() + "/api/v3/profile/link_social", queries
        )
        token
    }

    /**
     * isVerify chooses the endpoint: true posts to verify_phone, false to link_phone; both use the
     * same service method and response type.
     */
    override suspend fun verifyPhoneNumber(queries: HashMap<String, Any>, isVerify: Boolean): VerifyResponse = when {
        isVerify -> retryIO { api.postQueries(getBaseUrl() + "/api/v3/profile/verify_phone", queries) }
        else -> retryIO { api.postQueries(getBaseUrl() + "/api/v3/profile/link_phone", queries) }
    }

    override suspend fun getETADelivery(queries: HashMap<String, Any>): EtaResponse = retryIO {
        api.etaDelivery(
            getBaseUrl() + "/api/v3/eta/delivery", queries
        )
    }

    /**
     * The event carries an empty payload, so the server chooses which promos to list.
     */
    override suspend fun getPromos(): PromoListResponse =
        apiClient.emitRequest("listPromos", JSONObject(), PromoListResponse::class.java)

    // Remote API calls for settings, inbox, ratings, chat and home screens,
    // plus the socket connect hook.
    override fun connect(
        queries: JSONObject,
        mListener: ConnectResponse.ConnectListener?,
        connectResponse: ConnectResponse?
    ) {
        // Passes this data source to the client together with the listeners, so the client can
        // call back into it once connected.
        apiClient.connectWithQueries(queries, mListener, connectResponse, this)
    }

    override suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>):
            FleetInfo3.FaceMaskAuth {
        return retryIO { api.getFaceMaskAuthSetting("${baseUrl}/api/v3/setting/facemask", queries) }
    }

    /**
     * The home merchant feed comes from the menu service on the pax host and stays an untyped map.
     */
    override suspend fun getHomeMerchants(queries: HashMap<String, Any>):
            HashMap<String, Any> {
        return retryIO { menuApi.getHomeMerchants("$paxUrl/merchant/home", queries) }
    }

    override suspend fun otherApps(queries: HashMap<String, Any>): Any {
        return retryIO { api.getOtherApps("${baseUrl}/api/v3/setting/other_apps", queries) }
    }

    override suspend fun getInboxDetail(
        contentId: String
    ): InboxDetailResponse {
        // The content id is the last path segment on the media host; nothing else is sent.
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

    /**
     * The home id goes into the path and the currency ISO code is the only other value sent.
     */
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

    /**
     * Sends the same getFleetInfo event as getServiceTypes below; the two differ only in the class
     * the reply is parsed into.
     */
    override suspend fun getFleetInfo(object1: JSONObject): DestinationEvent {
        return apiClient.sendNotify("getFleetInfo", object1, DestinationEvent::class.java)
    }

    /** The same request for the service types near a point (with the drivers' ids): the fleet's vehicle types. */
    suspend fun getServiceTypes(object1: JSONObject): FleetInfoResponse =
        apiClient.sendNotify("getFleetInfo", object1, FleetInfoResponse::class.java)

    /**
     * The access token is passed explicitly, and the call skips retryIO.
     */
    override suspend fun getLogLevel(accessToken: String): LogLevelResponse {
        return api.getLogLevel("${getBaseUrl()}/api/log_level", accessToken)
    }

    override suspend fun readInbox(object1: JSONObject): Any {
        return apiClient.sendNotify("readInbox", object1, Any::class.java)
    }

    override suspend fun trackUrl(u: String): LinkTrackResponse {
        return api.trackUrl("${getBaseUrl()}/api/v2/trackURL", u)
    }

    override suspend fun getPaxGroupByAppName(): List<FleetInfo> {
        // App name and platform are fixed values; only the base host can vary.
        return api.getPaxGroupByAppName("${getBaseUrl()}/api/setting/getPaxGroupByAppName", "gojo_p", "android")
    }

    override suspend fun logout(object1: JSONObject): Any {
        return apiClient.emitRequest("logout", object1, Any::class.java)
    }

    override suspend fun fetchRq(object1: JSONObject): BookingEvent {
        return apiClient.emitRequest("rq", object1, BookingEvent::class.java)
    }

  /**
   * The service takes limit before page, the reverse of this method's own parameters; the same
   * holds for the intercity and delivery lists.
   */
  override suspend fun getListBookings(page: Int, limit: Int): List<Booking> =
    retryIO { api.getBookings(baseUrl + "/api/v3/bookings", limit, page) }

  override suspend fun getListIntercity(page: Int, limit: Int): List<Booking> =
    retryIO { api.getIntercityBookings(baseUrl + "/api/v3/intercity/bookings", limit, page) }

  /**
   * Sent once without retryIO, so a failed check is not refreshed and repeated.
   */
  override suspend fun checkCorporateAvailable(queries: HashMap<String, Any>): CorporateAvailableResponse =
    api.checkCompanyAvailable(
      getBaseUrl() + "/api/v3/corporate/check_company_available",
      queries
    )

  override suspend fun registerTraveler(queries: HashMap<String, Any>): TravellerInfo =
    retryIO {
      api.registerTraveler(baseUrl + "/api/v3/corporate/register_traveler", queries)
    }

  /**
   * The raw Retrofit Response is returned, so the caller reads the status itself since there is no
   * body to parse.
   */
  override suspend fun removeCorporateInfo(queries: HashMap<String, Any>): Response<Void> =
    retryIO {
      api.removeTraveler(baseUrl + "/api/v3/corporate/remove_traveler", queries)
    }

  override suspend fun checkPromotion(queries: HashMap<String, Any>): PromotionResponse =
    retryIO {
      api.checkPromotion(baseUrl + "/api/v3/promotions/check_promotion", queries)
    }

  /**
   * Same name as the REST checkPromotion above; a JSONObject argument selects this socket version,
   * a map selects the HTTP one.
   */
  override suspend fun checkPromotion(params: JSONObject): RedeemResponse =
    apiClient.emitRequest("checkPromotion", params, RedeemResponse::class.java)

  override suspend fun getListInbox(queries: HashMap<String, Any>): InboxResponse =
    retryIO { api.getInbox(mediaUrl + "/api/v1/report/get-inbox-app", queries) }

  override suspend fun getListPlace(queries: HashMap<String, Any>): PlaceResponse =
    retryIO { api.getPlaces(baseUrl + "/api/v3/favourite/get_places", queries) }

  override suspend fun addPlace(queries: HashMap<String, Any>): PlaceResponse =
    retryIO { api.addPlace(baseUrl + "/api/v3/favourite/add_place", queries) }

  /**
   * The map is built inside the retry block, so a repeated attempt rebuilds it with the same id;
   * the service result is not returned.
   */
  override suspend fun deletePlace(id: String) {
    retryIO {
      val queries = HashMap<String, Any>()
      queries["id"] = id
      api.deletePlace(baseUrl + "/api/v3/favourite/delete_place", queries)
    }
  }

  /**
   * The card request's JSON is flattened to a map before the HTTP call.
   */
  override suspend fun getListCardAsync(queries: JSONObject): ListCardResponse =
    retryIO { api.getListCard(baseUrl + "/api/v3/get_list_card", queries.toHashMap()) }

  override suspend fun addContact(
    queries: HashMap<String, Any>
  ): Any =
    retryIO { api.addContact(baseUrl + "/api/v3/emergency/add_contact", queries) }

  override suspend fun getEmergencyContact(): ArrayList<EmergencyContact> =
    retryIO { api.getListContact(baseUrl + "/api/v3/emergency/get_list_contact") }

  override suspend fun removeContact(queries: HashMap<String, Any>): Any =
    retryIO { api.removeContact(baseUrl + "/api/v3/emergency/remove_contact", queries) }

  override suspend fun redeemPoint(queries: HashMap<String, Any>): RedeemResponse =
    retryIO { api.redeemPoint(baseUrl + "/api/points/redeem", queries) }

  /**
   * Sends an empty payload, so the server decides which booking to remind about.
   */
  override suspend fun remindRatingBooking(): RatingResponse =
    apiClient.sendNotify(
      "remindRatingBooking",
      JSONObject(),
      RatingResponse::class.java
    )

  /**
   * Holds the companion lock only while checking and starting work; the jobs run after it is
   * released. The first launch builds a token request from the preferred language and calls
   * fetchTokenMap, and its Job is not kept. The second runs requestOAuthToken with an empty map,
   * and on success its reply is serialized to JSON and saved through saveAddition. Only this
   * second Job is stored in scope, so it alone decides whether later calls return early.
   */
  override fun refreshToken(queries: HashMap<String, Any>) {
    synchronized(RemoteDataSource) {
    // A refresh is already running
    if (scope?.isActive == true) {
      return
    }
    CoroutineScope(Dispatchers.IO).launchTask({
      val params = ProfileRequestBuilder.MapTokenClient.buildTokenRequest(
        config.getPreferredLanguage()
      )
      return@launchTask fetchTokenMap(params)
    })
    scope = CoroutineScope(Dispatchers.IO).launchTask({
      requestOAuthToken(HashMap())
    }, onSuccess = { tokenResponse ->
      val tokenValue = Gson().toJson(tokenResponse)
      config.saveAddition(tokenValue)
    })
    }
  }

  /**
   * True only when a refresh token is stored and non-empty; no expiry is checked.
   */
  fun hasValidRefreshToken(): Boolean {
    val token = config.getDetailAccountUser()?.refreshToken
    return !token.isNullOrEmpty()
  }

  suspend fun resetPhoneNumber(queries: JSONObject): TokenResponse = apiClient.resetPhoneNumber(queries)

  fun getBaseUrl(): String {
    return config.getBaseUrl()
  }

  /**
   * Sends the same checkPromotion event as the socket overload above but parses the reply as
   * PromoResponse.
   */
  suspend fun checkPromotion2(json: JSONObject): PromoResponse {
    return apiClient.emitRequest("checkPromotion", json, PromoResponse::class.java)
  }

  /**
   * getListIntercityHistory, getListOrderHistory and getListReceipt all request the same report
   * path; only the queries and, for receipts, the service method differ.
   */
  suspend fun getListIntercityHistory(queries: HashMap<String, Any>): HistoryResponse {
    return retryIO{
      getAppApi().getHistory(getMediaUrl()+"/api/v1/report/list-tickets-by-passenger-and-status", queries)
    }
  }

  suspend fun removePlace(queries: HashMap<String, Any>): Any {
    return retryIO {
      getAppApi().removePlace(getBaseUrl() + "/api/v3/favourite/remove_place", queries)
    }
  }

  /**
   * A JSONException while building the payload is only printed, and the request still goes out
   * with whatever fields were added.
   */
  suspend fun searchLocation(s: CharSequence?, placeType: String): List<DrLocation> {
    val json = JSONObject()
    try {
      json.put("str", s)
      json.put("placeType", placeType)
    } catch(e: JSONException) {
      e.printStackTrace()
    }
    // The TypeToken carries the generic List<DrLocation> type so the reply can be parsed as a
    // list, which a plain class object cannot express.
    return apiClient.emitRequest("search3rdLocation", json, object: TypeToken<List<DrLocation>>(){}.type)
  }

  suspend fun getListOrderDelivery(page: Int, limit: Int): List<Booking> {
    return retryIO {
      getAppApi().getDeliveryBookings(getBaseUrl() +"/api/v3/delivery/bookings", limit, page)
    }
  }

  /**
   * Sent as a socket event with no retry wrapper, so the reply or failure reaches the caller
   * directly.
   */
  suspend fun retryDispatch(json: JSONObject): RetryResponse {
    return apiClient.emitRequest("retryDispatch", json, RetryResponse::class.java)
  }

  suspend fun subscribe(json: JSONObject): Any {
    // The reconnection key is "Driver:" plus the payload's userId, e.g. userId 42 gives
    // "Driver:42"; true marks it to be restored, and unSubscribe sets the same key to false.
    // org.json's get throws JSONException when userId is absent.
    apiClient.setReconnection("Driver:" + json["userId"], true)
    return apiClient.sendNotify("subscribe", json, Any::class.java)
  }

  suspend fun getListOrderHistory(queries: HashMap<String, Any>): HistoryResponse {
    return retryIO{
      getAppApi().getHistory(getMediaUrl()+"/api/v1/report/list-tickets-by-passenger-and-status", queries)
    }

  }

  /**
   * Runs block at most twice. Only HttpException failures are converted through ApiException.fromThrowable;
   * any other Throwable is rethrown unchanged. The second call happens only when the converted
   * error is an ApiException with error "invalid_request", after refreshToken and a 2 s wait. A
   * second failure is rethrown with the same conversion and is not retried again.
   */
  suspend fun <T> retryIO(block: suspend () -> T): T {
    // Trace: the first attempt throws an HttpException whose converted error is "invalid_request";
    // refreshToken launches its jobs and returns, delay pauses 2000 ms, then block runs once more.
    // Any other HttpException is rethrown in its converted form, and a non-HTTP failure is
    // rethrown as is.
    return try {
      // do first call
      block()
    } catch (e: Throwable) {
      if(e is HttpException){
        val error = ApiException.fromThrowable(e)
        if(error is ApiException && error.error == "invalid_request") {
          // refresh, wait and call once more when the request was rejected as invalid
          refreshToken(HashMap())
          delay(2000)
          return try {
            block()
          } catch (e: Throwable) {
            // throw converted exception
            if (e is HttpException)  throw ApiException.fromThrowable(e)
            else throw e
          }
        }else
          throw error
      }else
        throw e
    }

  }

  /**
   * Mirrors subscribe: clears the reconnection flag for the same "Driver:" key before sending the
   * event.
   */
  suspend fun unSubscribe(json: JSONObject): Any {
    apiClient.setReconnection("Driver:" + json["userId"], false)
    return apiClient.sendNotify("unSubscribe", json, Any::class.java)
  }

  /**
   * Outstanding tickets are read from the base host; payment goes through payOutStandingReceipt.
   */
  suspend fun getListOutStandingReceipt(queries: HashMap<String, Any>): BookingListResponse {
    return retryIO {
      getAppApi().getOutstandingTickets(getBaseUrl()+"/api/v3/payment/get_outstanding_ticket", queries)
    }
  }

  /**
   * The code is passed on as given, with no trimming or case change.
   */
  suspend fun searchPromo(code: String): List<Promo> {
    return retryIO {
      getAppApi().searchPromo(getBaseUrl() + "/api/v3/promotion/search", code)
    }

  }



  /**
   * The JSON payload is flattened with toHashMap before the HTTP request.
   */
  override suspend fun requestVehicleNearAsync(json: JSONObject,private: Boolean): VehicleNearResponse {
    return retryIO{
      getAppApi().getVehiclesNear( getBaseUrl() + "/api/v3/re", toHashMap(json) )
    }
  }



  suspend fun getListReceipt(queries: HashMap<String, Any>): HistoryResponse {
    return retryIO {
      getAppApi().getReceipts(getMediaUrl()+ "/api/v1/report/list-tickets-by-passenger-and-status", queries)
    }

  }

  /**
   * Both codes go to the service unchanged; the reply is parsed as a list of routes.
   */
  suspend fun searchRoute(departCode: String, arriveCode: String ): List<IntercityRoute2> {
    return retryIO {
      getAppApi().searchRoutes(getBaseUrl() + "/api/v3/intercity/search-routes", departCode, arriveCode)
    }

  }

  suspend fun cancel(json: JSONObject): Any {
    // cancel uses sendRequest while getLB uses emitRequest and f5 uses sendNotify; which variant
    // applies is fixed per event here.
    return apiClient.sendRequest("cancel", json, Any::class.java)
  }

  /**
   * The load balancer data is read over the socket with no retry.
   */
  suspend fun getLB(json: JSONObject): LbResponse {
    return  apiClient.emitRequest("getLB", json, LbResponse::class.java)
  }

  /**
   * The f5 event reply is parsed as Any, so the caller gets an untyped result.
   */
  suspend fun f5(json: JSONObject): Any {
    return apiClient.sendNotify("f5", json, Any::class.java)
  }

    /**
     * The receipt mail is sent as a socket event and its reply is parsed as ReceiptSendResponse.
     */
    override suspend fun sendMail(body: JSONObject): ReceiptSendResponse = apiClient.emitRequest("sendMailApp", body, ReceiptSendResponse::class.java)
    /**
     * The host is passed in rather than read from config, since the fleet is looked up before a
     * base URL is stored.
     */
    override suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, geo: Location?, appName: String?): ApiResult<FleetResponse> {
        val params = HashMap<String, Any>().apply {
            put("fleetId", fleetId)
            // Country code and app name are added only when non-null and non-empty; the platform
            // is always sent.
            countryCode?.takeIf { it.isNotEmpty() }?.let { put("countryCode", it) }
            appName?.takeIf { it.isNotEmpty() }?.let { put("appName", it) }
            put("platform", "android")
            // The point is sent as [longitude, latitude], e.g. lat 10.5, lon 106.7 gives [106.7,
            // 10.5].
            geo?.let { put("geo", arrayOf(it.longitude, it.latitude).toDoubleArray()) }
        }

        val res = api.getFleetInfo("${baseUrl}/api/fleet/info", params)
        // The reply is cached only when its returnCode is 200; any other code leaves the stored
        // entry as it was.
        if (res.returnCode == 200) config.saveFleetResponse(res.fleetId, baseUrl, res)
        // The result comes from the repository, not from res directly, so after a non-200 reply
        // the caller gets whatever was cached before for that fleet and host.
        return ApiResult.success(config.getFleetResponse(res.fleetId, baseUrl))
    }
    /**
     * These menu calls build their URLs from config.getPaxUrl() directly, which gives the same
     * host as the paxUrl getter.
     */
    override suspend fun getMerchants(queries: HashMap<String, Any>): Any = retryIO {
        menuApi.getMerchants("${config.getPaxUrl()}/merchant", queries)
    }

    override suspend fun getMenu(id: String, currencyISO: String): MenuResponse = retryIO {
        menuApi.getMenu("${config.getPaxUrl()}/menu/${id}", currencyISO)
    }

    override suspend fun getMenuFeed(menuId: String, currencyISO: String): HashMap<String, Any> = retryIO {
        menuApi.getMenuFeed("${config.getPaxUrl()}/menu/${menuId}", currencyISO)
    }

    override suspend fun getMerchantDetail(merchantId: Any, currencyISO: String): HashMap<String, Any> = retryIO {
        menuApi.getMerchantDetail("${config.getPaxUrl()}/merchant/${merchantId}", currencyISO)
    }

    /**
     * The return type is inferred from getItemsOutputData.
     */
    override suspend fun getMenuDetail(queries: HashMap<String, Any>) = retryIO {
        menuApi.getItemsOutputData("${config.getPaxUrl()}/item/get_items_output_data", queries)
    }

    /**
     * Booking status goes through retryIO, so a rejected token is refreshed and the lookup
     * repeated once.
     */
    override suspend fun checkBookStatus(queries: HashMap<String, Any>): BookStatusResponse = retryIO {
        api.getBookingInfo("${config.getBaseUrl()}/api/v3/booking/get_info", queries)
    }

    override suspend fun sendSms(queries: HashMap<String, Any>): Any = retryIO {
        api.sendSms("${config.getBaseUrl()}/api/v3/emergency/send_sms", queries)
    }

    override suspend fun skipRate(queries: HashMap<String, Any>) = retryIO {
        api.skipRemind("${config.getBaseUrl()}/api/rating/skip-remind", queries)
    }

    /**
     * Sends no parameters; the reply is parsed as a Referral, like checkReferralCode.
     */
    override suspend fun skipReferral(): Referral = retryIO {
        api.skipReferral("${config.getBaseUrl()}/api/v3/skip_referral")
    }

    override suspend fun checkReferralCode(queries: HashMap<String, Any>): Referral = retryIO {
        api.applyReferralCode("${config.getBaseUrl()}/api/v3/referral/apply_code", queries)
    }

    /**
     * These one-line socket calls use emitRequest, sendNotify, sendRequest or fetch per event, and
     * none has a retry wrapper.
     */
    override suspend fun checkPromotionCode(body: JSONObject): PromoResponse = apiClient.emitRequest("checkPromotionCode", body, PromoResponse::class.java)
    override suspend fun checkUnionpayCard(queries:HashMap<String, Any>): UnionpayCardResponse = api.checkUnionpayCard("${config.getBaseUrl()}/api/checkUnionpayCard", queries)
    override suspend fun setCardDefault(body: JSONObject): Any = apiClient.sendNotify("setCardDefault", body, Any::class.java)
    override suspend fun createCreditToken(body: JSONObject): ApiResponse = apiClient.emitRequest("createCreditToken", body, ApiResponse::class.java)
    /**
     * This is the call the first job in refreshToken makes with the language-based token request.
     */
    override suspend fun fetchTokenMap(body: JSONObject): Any = apiClient.sendRequest("getTokenMapProvider", body, Any::class.java)
    /**
     * Chat messages are sent through the client's fetch, unlike the other socket calls here.
     */
    override suspend fun sendChatMessage(body: JSONObject): ChatMessage = apiClient.fetch("chat", body, ChatMessage::class.java)
    override suspend fun fetchF4Info(body: JSONObject): Any = apiClient.sendNotify("f4", body, Any::class.java)
    /**
     * Connects only when the client reports no connection; a connected client is left untouched.
     * The client id, host and topic come from the repository's client config, and the socket
     * options are a fresh default instance.
     */
    override fun connectMqtt(server: String) {
        if (apiClient.connected()) {
        } else {
            val clientConfig = config.getClientConfig()
            apiClient.connect(
                gson,
                server,
                clientConfig.clientId,
                SocketSetup.Options(),
                clientConfig.host,
                clientConfig.topic
            )
        }
    }

    /**
     * The JSON is flattened to a map and posted once, with no retry.
     */
    override suspend fun registerMqttPassenger(body: JSONObject): ConnectResponse = api.registerPassenger("${config.getBaseUrl()}/api/mqtt/register_passenger", body.toHashMap())

}
