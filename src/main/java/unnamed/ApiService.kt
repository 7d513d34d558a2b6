/*
 * Retrofit implements these declarations at runtime. Each call is a suspend function, so it must
 * run inside a coroutine and resumes with the answer already turned into the declared type by the
 * converter of the Retrofit instance. A status outside 2xx makes a call throw HttpException, which
 * ApiException.fromThrowable can turn into the server's code and error; removeTraveler, declared
 * as a Response, is the one call that returns instead of throwing.
 */
package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The app server's HTTP calls. RemoteDataSource builds every URL in full (a base URL read from the
 * settings plus the path), so each call takes it through @Url. Reads send their values as queries,
 * writes as a JSON body.
 */
interface ApiService {

    /**
     * Takes no query or body, so anything the server needs has to be in the URL itself.
     */
    @GET
    suspend fun requestCompletedBookings(@Url url: String): CompletedBookingCountResponse

    @GET
    suspend fun requestPwaToken(@Url url: String): PwaTokenResponse

    /**
     * Each map entry becomes one query parameter with its value written through toString; Retrofit
     * rejects a null value in a query map, so a key with no value has to be left out.
     */
    @GET
    suspend fun requestPlaces(@Url url: String, @QueryMap queries: HashMap<String, Any>): PopupState

    /**
     * The map is written as the JSON body, so nested maps and lists keep their structure, which a
     * query map would flatten to strings.
     */
    @POST
    suspend fun requestTopUp(@Url url: String, @Body queries: HashMap<String, Any>): PaymentIntentResponse

    @POST
    suspend fun requestEditPlace(@Url url: String, @Body queries: HashMap<String, Any>): PlaceResponse

    /**
     * Paging goes as separate queries: page 2 with size 20 appends page=2&size=20 and the type to
     * the URL.
     */
    @GET
    suspend fun requestPointHistory(
        @Url url: String,
        @Query("page") page: Int,
        @Query("size") size: Int,
        @Query("type") type: String
    ): PointHistoryModels

    @POST
    suspend fun requestEditReferralCode(@Url url: String, @Body queries: HashMap<String, Any>): ReferralResult

    @GET
    suspend fun requestPointInfo(@Url url: String): PointInfoResponse

    /**
     * Declared as Any, so the answer is read with no fixed shape and a caller can learn little
     * more than that the call did not throw.
     */
    @POST
    suspend fun requestNotificationTracking(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun requestPointList(@Url url: String): PointListResponse

    /**
     * Retrofit URL-encodes each query value, so input can hold any text, spaces and symbols
     * included.
     */
    @GET
    suspend fun translate(
        @Url url: String,
        @Query("to") to: String,
        @Query("input") input: String,
        @Query("fleetId") fleetId: String,
        @Query("userId") userId: String
    ): Any

    /**
     * The only body map here that allows null keys as well as null values; how a null is written
     * depends on the converter.
     */
    @POST
    suspend fun getGeoLocations(@Url url: String, @Body body: HashMap<String?, Any?>): GeoLocationsResponse

    @GET
    suspend fun getReferralHistory(@Url url: String, @QueryMap queries: HashMap<String, Any>): ReferralHistoryResponse

    @POST
    suspend fun unlinkSocial(@Url url: String, @Body queries: HashMap<String, Any>): UnlinkSocialResponse

    @GET
    suspend fun getAboutSetting(@Url url: String, @QueryMap queries: HashMap<String, Any>): AboutSettingResponse

    @GET
    suspend fun getRouteDetail(
        @Url url: String,
        @Query("number") number: Int,
        @Query("tripType") tripType: String
    ): RouteDetailResponse

    @POST
    suspend fun updateContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getRoutePricing(
        @Url url: String,
        @Query("fromId") fromId: String,
        @Query("toId") toId: String
    ): RouteDetailResponse

    @GET
    suspend fun getSosNumber(@Url url: String, @QueryMap queries: HashMap<String, Any>): SosNumberResponse

    @GET
    suspend fun getBanners(@Url url: String, @QueryMap queries: HashMap<String, Any>): List<BannerAd>

    @GET
    suspend fun checkBonusTopUp(@Url url: String, @QueryMap queries: HashMap<String, Any>): BonusTopUpResponse

    /**
     * The file part is declared without a name, so it must already carry its own form name; the
     * RequestBody goes as the part named description.
     */
    @Multipart
    @POST
    suspend fun uploadSuperHelperImage(
        @Url url: String,
        @Part part: MultipartBody.Part,
        @Part("description") body: RequestBody
    ): List<String>

    /**
     * Answers with a raw JsonElement, so the caller walks the tree itself instead of getting a
     * typed object.
     */
    @GET
    suspend fun fetchCarPrice(@Url url: String, @QueryMap queries: HashMap<String, Any?>): JsonElement

    /**
     * Shares LinkTrackResponse with trackUrl, which sends the link as the query u instead of in a
     * body.
     */
    @POST
    suspend fun fetchShortLink(@Url url: String, @Body queries: HashMap<String, Any?>): LinkTrackResponse

    @GET
    suspend fun fetchEtaFare(@Url url: String, @QueryMap queries: HashMap<String, Any?>): EtaResponse

    @GET
    suspend fun fetchTicket(@Url url: String, @QueryMap queries: HashMap<String, Any?>): ReceiptResponse

    @POST
    suspend fun fetchEditedCode(@Url url: String, @Body queries: HashMap<String, Any?>): EditedCode

    @POST
    suspend fun fetchClientSecret(@Url url: String, @Body queries: HashMap<String, Any?>): ClientSecretResponse

    @POST
    suspend fun requestToken(@Url url: String, @Body queries: HashMap<String, Any?>): TokenResponse

    /**
     * Parts are written in parameter order: the file first, then the metadata part.
     */
    @Multipart
    @POST
    suspend fun uploadDocument(
        @Url url: String,
        @Part file: MultipartBody.Part,
        @Part("metadata") metadata: RequestBody
    ): DocumentUploadResponse

    @GET
    suspend fun fetchFile(@Url url: String): LocationUpdate

    @GET
    suspend fun fetchTransactionHistory(@Url url: String, @QueryMap queries: HashMap<String, Any?>): TransactionPage

    @GET
    suspend fun fetchTravelerInfo(@Url url: String): CorporateInfoResult

    @GET
    suspend fun fetchContacts(@Url url: String): ContactsResponse

    /**
     * Answers with EtaResponse, the same type as fetchEtaFare and etaDelivery, so one parser
     * serves all three.
     */
    @POST
    suspend fun updateTipBook(@Url url: String, @Body queries: HashMap<String, Any?>): EtaResponse

    @GET
    suspend fun socialMedia(
        @Url url: String,
        @Query("mediaType") mediaType: String,
        @Query("platform") platform: String
    ): SocialMediaResponse

    @GET
    suspend fun fetchUserInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): UserInfo

    @POST
    suspend fun updateTips(@Url url: String, @Body queries: HashMap<String, Any>): Any

    /**
     * promo, code and amount may be null; Retrofit leaves a null query out of the URL entirely
     * rather than sending it empty.
     */
    @GET
    suspend fun referralSocial(
        @Url url: String,
        @Query("fleetId") fleetId: String,
        @Query("promo") promo: String?,
        @Query("code") code: String?,
        @Query("appType") appType: String,
        @Query("amount") amount: String?
    ): SocialShareInfo

    @GET
    suspend fun defaultValueTopup(@Url url: String, @Query("fleetId") fleetId: String): DefaultValueResponse

    @Multipart
    @POST
    suspend fun uploadDelivery(
        @Url url: String,
        @Part file: MultipartBody.Part,
        @Part("description") description: RequestBody
    ): List<String>

    @GET
    suspend fun paxWallet(@Url url: String, @QueryMap queries: HashMap<String, Any>): WalletInfoResponse

    /**
     * Here the description part comes before the file, the reverse of the order in uploadDelivery.
     */
    @Multipart
    @POST
    suspend fun uploadChat(
        @Url url: String,
        @Part("description") description: RequestBody,
        @Part part: MultipartBody.Part
    ): List<String>

    @GET
    suspend fun etaFareMultiCartype(@Url url: String, @QueryMap queries: HashMap<String, Any>): BookETAResponse

    @POST
    suspend fun linkSocial(@Url url: String, @Body queries: HashMap<String, Any>): UnlinkSocialResponse

    @POST
    suspend fun postQueries(@Url url: String, @Body queries: HashMap<String, Any>): VerifyResponse

    /** The order's stops and packages go as its body (they are lists and places, not query values). */
    @POST
    suspend fun etaDelivery(@Url url: String, @Body queries: HashMap<String, Any>): EtaResponse

    /**
     * Parses straight into the nested FleetInfo3.FaceMaskAuth type, not into a wrapper around it.
     */
    @GET
    suspend fun getFaceMaskAuthSetting(
        @Url url: String,
        @QueryMap queries: HashMap<String, Any>
    ): FleetInfo3.FaceMaskAuth

    @GET
    suspend fun getOtherApps(@Url url: String, @QueryMap queries: HashMap<String, Any>): Any

    @GET
    suspend fun getInboxDetail(@Url url: String): InboxDetailResponse

    @POST
    suspend fun payOutstandingReceipt(@Url url: String, @Body queries: HashMap<String, Any>): PayOutStandingResponse

    @GET
    suspend fun getInboxUnRead(@Url url: String, @QueryMap queries: HashMap<String, Any>): InboxUnReadResponse

    @POST
    suspend fun pushLanguage(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getIntercityZoneName(@Url url: String, @Query("geo") geo: String): IntercityZone

    @POST
    suspend fun rating(@Url url: String, @Body queries: HashMap<String, Any>): RatingResponse

    @GET
    suspend fun loadMessage(@Url url: String, @Query("bookId") bookId: String): List<ChatMessage>

    /**
     * The access token travels as a URL query here, not in a header or a body.
     */
    @GET
    suspend fun getLogLevel(@Url url: String, @Query("accessToken") accessToken: String): LogLevelResponse

    @GET
    suspend fun trackUrl(@Url url: String, @Query("u") u: String): LinkTrackResponse

    @GET
    suspend fun getPaxGroupByAppName(
        @Url url: String,
        @Query("appName") appName: String,
        @Query("platform") platform: String
    ): List<FleetInfo>

    /**
     * getBookings, getIntercityBookings and getDeliveryBookings share this shape of limit and page
     * queries and a JSON array of Booking; only the URL tells them apart.
     */
    @GET
    suspend fun getBookings(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Booking>

    @GET
    suspend fun getIntercityBookings(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Booking>

    @GET
    suspend fun checkCompanyAvailable(
        @Url url: String,
        @QueryMap queries: HashMap<String, Any>
    ): CorporateAvailableResponse

    @POST
    suspend fun registerTraveler(@Url url: String, @Body queries: HashMap<String, Any>): TravellerInfo

    /**
     * Because the return type is Response<Void>, an error status does not throw; the caller must
     * check isSuccessful, and there is no body to read.
     */
    @POST
    suspend fun removeTraveler(@Url url: String, @Body queries: HashMap<String, Any>): Response<Void>

    @POST
    suspend fun checkPromotion(@Url url: String, @Body queries: HashMap<String, Any>): PromotionResponse

    @GET
    suspend fun getInbox(@Url url: String, @QueryMap queries: HashMap<String, Any>): InboxResponse

    @GET
    suspend fun getPlaces(@Url url: String, @QueryMap queries: HashMap<String, Any>): PlaceResponse

    @POST
    suspend fun addPlace(@Url url: String, @Body queries: HashMap<String, Any>): PlaceResponse

    /**
     * Unlike addPlace and requestEditPlace, which answer with PlaceResponse, this one gives an
     * untyped answer.
     */
    @POST
    suspend fun deletePlace(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getListCard(@Url url: String, @QueryMap queries: HashMap<String, Any>): ListCardResponse

    @POST
    suspend fun addContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getListContact(@Url url: String): ArrayList<EmergencyContact>

    @POST
    suspend fun removeContact(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun redeemPoint(@Url url: String, @Body queries: HashMap<String, Any>): RedeemResponse

    /**
     * Returns the same HistoryResponse as getReceipts, so only the URL and queries set the two
     * apart.
     */
    @GET
    suspend fun getHistory(@Url url: String, @QueryMap queries: HashMap<String, Any>): HistoryResponse

    @POST
    suspend fun removePlace(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @GET
    suspend fun getDeliveryBookings(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Booking>

    @GET
    suspend fun getOutstandingTickets(@Url url: String, @QueryMap queries: HashMap<String, Any>): BookingListResponse

    /**
     * The code is the only query value, and the answer is a JSON array read straight into a list.
     */
    @GET
    suspend fun searchPromo(@Url url: String, @Query("code") code: String): List<Promo>

    @POST
    suspend fun getVehiclesNear(@Url url: String, @Body queries: HashMap<String, Any>): VehicleNearResponse

    @GET
    suspend fun getReceipts(@Url url: String, @QueryMap queries: HashMap<String, Any>): HistoryResponse

    @GET
    suspend fun searchRoutes(
        @Url url: String,
        @Query("departCode") departCode: String,
        @Query("arriveCode") arriveCode: String
    ): List<IntercityRoute2>

    @POST
    suspend fun getFleetInfo(@Url url: String, @Body params: HashMap<String, Any>): FleetResponse

    @GET
    suspend fun getBookingInfo(@Url url: String, @QueryMap queries: HashMap<String, Any>): BookStatusResponse

    @POST
    suspend fun sendSms(@Url url: String, @Body queries: HashMap<String, Any>): Any

    @POST
    suspend fun skipRemind(@Url url: String, @Body queries: HashMap<String, Any>): Any

    /**
     * Has no body parameter, so Retrofit sends the POST with an empty body and the URL alone
     * carries the request.
     */
    @POST
    suspend fun skipReferral(@Url url: String): Referral

    @POST
    suspend fun applyReferralCode(@Url url: String, @Body queries: HashMap<String, Any>): Referral

    @GET
    suspend fun checkUnionpayCard(@Url url: String, @QueryMap queries: HashMap<String, Any>): UnionpayCardResponse

    @POST
    suspend fun registerPassenger(@Url url: String, @Body queries: HashMap<String, Any>): ConnectResponse
}
