/*
 * Gathers every remote call behind one contract, so the view models reach the server only through
 * the repository's calls of these methods. Most members are suspend functions that return the
 * parsed reply and are started from a coroutine such as viewModelScope; the six plain functions
 * (connect, disconnectSocket, isConnected, isConnecting, refreshToken, connectMqtt) return at once
 * and hand no reply back. Payloads come either as a JSONObject or as a HashMap of fields, and each
 * signature fixes which one. In the view models, a failed call arrives in the error branch, where
 * an HttpException carries the status code.
 */
package unnamed

import android.location.Location
import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * The remote calls of the app: RemoteDataSource makes them over the socket and HTTP, AppRepository
 * hands each on to it.
 */
interface DataSource {
    /**
     * The tokens to delete go in the JSONObject; the reply carries only returnCode.
     */
    suspend fun deleteCreditToken(json: JSONObject): DeleteResponse
    suspend fun getCompletedBookingCount(): CompletedBookingCountResponse
    /**
     * DeliveryCompletedPresenter sends just the bookId and ignores the reply.
     */
    suspend fun sendSos(json: JSONObject): Any
    suspend fun deleteInboxList(json: JSONObject): Any
    suspend fun getPwaToken(): PwaTokenResponse
    suspend fun switchProvider(json: JSONObject): SwitchProviderResponse
    fun disconnectSocket()
    suspend fun getPlaces(queries: HashMap<String, Any>): PopupState
    suspend fun topUp(queries: HashMap<String, Any>): PaymentIntentResponse
    suspend fun editPlace(queries: HashMap<String, Any>): PlaceResponse
    suspend fun getPointHistory(currentPage: Int, pageSize: Int, type: String): PointHistoryModels
    suspend fun topUpByWallet(queries: HashMap<String, Any>): PaymentIntentResponse
    suspend fun editReferralCode(queries: HashMap<String, Any>): ReferralResult
    suspend fun getPointInfo(): PointInfoResponse
    suspend fun trackNotify(queries: HashMap<String, Any>): Any
    suspend fun changePaymentMethod(json: JSONObject): ChangePaymentMethodResponse
    suspend fun getPointList(): PointListResponse
    /**
     * The three server addresses are fixed read-only properties, while checkFleetCode and
     * translate take their address as an argument on each call.
     */
    val primaryBaseUrl: String
    val secondaryBaseUrl: String
    val tertiaryBaseUrl: String
    suspend fun translate(to: String, input: String, translateURL: String, fleetId: String, userId: String): Any
    /**
     * Unlike the other HashMap payloads, both keys and values of this body may be null.
     */
    suspend fun geoLocationRouting(body: HashMap<String?, Any?>): GeoLocationsResponse
    suspend fun getReferralHistoryNew(queries: HashMap<String, Any>): ReferralHistoryResponse
    suspend fun unlinkToSocial(queries: HashMap<String, Any>): UnlinkSocialResponse
    suspend fun getAboutSetting(queries: HashMap<String, Any>): AboutSettingResponse
    /**
     * Overloaded with the call below: this one looks a route up by id, number and trip type, the
     * other by fromId and toId; the arguments decide which runs, and both answer with
     * RouteDetailResponse.
     */
    suspend fun getRouteDetail(id: String, number: Int, tripType: String): RouteDetailResponse
    suspend fun updateContact(queries: HashMap<String, Any>): Any
    suspend fun getAirlineFlightSchedules(JSONObject:JSONObject): AirlineFlightSchedulesResponse
    suspend fun getRouteDetail(fromId: String, toId: String): RouteDetailResponse
    suspend fun updateIntercityCreditToken(JSONObject:JSONObject): ApiResponse
    suspend fun getAttributes(queries: HashMap<String, Any>): Any
    suspend fun getSOSNumberAsync(queries: JSONObject): SosNumberResponse
    suspend fun updateDestinationDriverWebsocket(JSONObject:JSONObject): UpdateDestinationResponse
    suspend fun getBanners(queries: HashMap<String, Any>): List<BannerAd>
    suspend fun notifyDeviceTokenUpgrade(JSONObject:JSONObject): Any
    suspend fun getBonusTopUp(queries: HashMap<String, Any>): BonusTopUpResponse
    suspend fun updateDestinationDriverWebsocketExtra(JSONObject:JSONObject): UpdateDestinationResponse
    suspend fun getCancelAmountWebSocket(JSONObject:JSONObject): CancelAmountResponse
    /**
     * Sends one multipart file part with a text body and answers with a list of strings, the same
     * shape as uploadDeliveryImage and uploadImageChat.
     */
    suspend fun uploadSuperHelperImages(part: MultipartBody.Part, body: RequestBody): List<String>
    suspend fun getCarPrice(queries:HashMap<String, Any?>): JsonElement
    suspend fun getShortLinkShare(queries:HashMap<String, Any?>): LinkTrackResponse
    suspend fun editPaxBooking(payload: JSONObject): UpdateResponse
    suspend fun getChangeDesETA(queries: HashMap<String, Any?>): EtaResponse
    /**
     * DeliveryCompletedPresenter sends the bookId and turns any failure into a null receipt, which
     * the screen offers to retry.
     */
    suspend fun getTicketDetailFromServer(queries:HashMap<String, Any?>): ReceiptResponse
    suspend fun updateKeyReferralEdited(queries:HashMap<String, Any?>,server:String): EditedCode
    suspend fun getClientSecret(queries: HashMap<String, Any?>): ClientSecretResponse
    suspend fun uploadDocument(file:MultipartBody.Part, passportImageMetadata:RequestBody): DocumentUploadResponse
    suspend fun getConfigRemote(appId:String): LocationUpdate
    suspend fun getTrackingDrv(payload: JSONObject): TrackingResponse
    suspend fun editNoteBooking(payload: JSONObject): NoteEvent
    /**
     * Plain Boolean checks, so they can be read outside a coroutine, unlike the suspending calls.
     */
    fun isConnected(): Boolean
    suspend fun getTransactionHistory(queries: HashMap<String, Any?>): TransactionPage
    suspend fun editProfile(payload: JSONObject): ProfileResponse
    fun isConnecting(): Boolean
    suspend fun getTravelerInfo(): CorporateInfoResult
    /**
     * DeliveryCompletedPresenter sends bookId and geo as a [longitude, latitude] array and ignores
     * the reply.
     */
    suspend fun updateShareLocation(payload: JSONObject): ShareLocationResponse
    /**
     * DeliveryCompletedPresenter accepts the list only when returnCode is 200 and otherwise clears
     * it.
     */
    suspend fun getContacts(): ContactsResponse
    suspend fun referUser(payload: JSONObject): UserInfoResponse
    suspend fun updateTipBookRemote(queries:HashMap<String, Any?>): EtaResponse
    suspend fun getSocialMedia(mediaType: String): SocialMediaResponse
    suspend fun getUserInfo(queries: HashMap<String, Any>): UserInfo
    suspend fun updateTipToServer(queries: HashMap<String, Any>): Any
    suspend fun getContentShareReferral(fleetId: String, promo: String?, amount: String?, code: String?, server: String?): SocialShareInfo
    suspend fun getValueDefault(fleetID: String): DefaultValueResponse
    suspend fun uploadDeliveryImage(file: MultipartBody.Part, description: RequestBody): List<String>
    suspend fun getDriverInfo(req: JSONObject): DriverInfo
    suspend fun getWalletInfo(queries: HashMap<String, Any>): WalletInfoResponse
    suspend fun uploadImageChat(part: MultipartBody.Part, description: RequestBody): List<String>
    suspend fun getETA(queries: HashMap<String, Any>): BookETAResponse
    suspend fun linkToSocial(queries: HashMap<String, Any>): UnlinkSocialResponse
    suspend fun verifyPhoneNumber(queries: HashMap<String, Any>, isVerify: Boolean): VerifyResponse
    suspend fun getETADelivery(queries: HashMap<String, Any>): EtaResponse
    suspend fun getPromos(): PromoListResponse
    /**
     * The result comes through the listener and ConnectResponse passed in rather than a return
     * value, and either may be null.
     */
    fun connect(queries: JSONObject, mListener: ConnectResponse.ConnectListener?, connectResponse: ConnectResponse?)
    suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>): FleetInfo3.FaceMaskAuth
    /**
     * This call, getHomeComponent, getMenuFeed and getMerchantDetail answer with untyped field
     * maps, so callers read the fields by key.
     */
    suspend fun getHomeMerchants(queries: HashMap<String, Any>): HashMap<String, Any>
    suspend fun otherApps(queries: HashMap<String, Any>): Any
    suspend fun getInboxDetail(contentId: String): InboxDetailResponse
    suspend fun payOutStandingReceipt(queries: HashMap<String, Any>): PayOutStandingResponse
    suspend fun getInboxUnRead(queries: HashMap<String, Any>): InboxUnReadResponse
    suspend fun pushLanguage(queries: HashMap<String, Any>): Any
    suspend fun getIntercityZoneName(geo: String): IntercityZone
    suspend fun getHomeComponent(homeId: String, currencyISO: String): HashMap<String, Any>
    suspend fun rating(queries: HashMap<String, Any>): RatingResponse
    suspend fun loadMessage(bookId: String): List<ChatMessage>
    suspend fun getFleetInfo(object1: JSONObject): DestinationEvent
    suspend fun getLogLevel(accessToken: String): LogLevelResponse
    suspend fun readInbox(object1: JSONObject): Any
    suspend fun trackUrl(u: String): LinkTrackResponse
    suspend fun getPaxGroupByAppName(): List<FleetInfo>
    suspend fun logout(object1: JSONObject): Any
    suspend fun fetchRq(object1: JSONObject): BookingEvent
    suspend fun getListBookings(page: Int, limit: Int): List<Booking>
    suspend fun getListIntercity(page: Int, limit: Int): List<Booking>
    /**
     * CorporateViewModel sends companyId and shows the reply's response; a failed check reaches it
     * as an HttpException whose code it exposes, or -1 without one.
     */
    suspend fun checkCorporateAvailable(queries: HashMap<String, Any>): CorporateAvailableResponse
    /**
     * Takes the company as a field map; CorporateInfoViewModel stores passengerInfo.corporateId
     * with corporateInfo.status from the reply, status 0 when it is missing.
     */
    suspend fun registerTraveler(queries: HashMap<String, Any>): TravellerInfo
    /**
     * The reply is a bodiless Response, so only its status is known; CorporateInfoViewModel sends
     * the stored corporateId, or an empty string when none is stored, and clears the link once the
     * call returns.
     */
    suspend fun removeCorporateInfo(queries: HashMap<String, Any>): Response<Void>
    /**
     * Overloaded by payload type: a HashMap gives PromotionResponse and a JSONObject gives
     * RedeemResponse, so the argument's type decides which reply is parsed.
     */
    suspend fun checkPromotion(queries: HashMap<String, Any>): PromotionResponse
    suspend fun checkPromotion(params: JSONObject): RedeemResponse
    suspend fun getListInbox(queries: HashMap<String, Any>): InboxResponse
    suspend fun getListPlace(queries: HashMap<String, Any>): PlaceResponse
    suspend fun addPlace(queries: HashMap<String, Any>): PlaceResponse
    /**
     * No reply value: returning normally is the only outcome a caller gets.
     */
    suspend fun deletePlace(id: String)
    suspend fun getListCardAsync(queries: JSONObject): ListCardResponse
    suspend fun addContact(queries: HashMap<String, Any>): Any
    suspend fun getEmergencyContact(): ArrayList<EmergencyContact>
    suspend fun removeContact(queries: HashMap<String, Any>): Any
    suspend fun redeemPoint(queries: HashMap<String, Any>): RedeemResponse
    suspend fun remindRatingBooking(): RatingResponse
    /**
     * Neither suspending nor returning a value, so a caller cannot wait on its outcome through
     * this method.
     */
    fun refreshToken(queries: HashMap<String, Any>)
    suspend fun requestVehicleNearAsync(json: JSONObject,private: Boolean): VehicleNearResponse
    suspend fun sendMail(body: JSONObject): ReceiptSendResponse
    /**
     * Unlike the other calls it takes the base URL per call and wraps its reply in ApiResult;
     * countryCode, geo and appName may be null.
     */
    suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, geo: Location?, appName: String?): ApiResult<FleetResponse>
    suspend fun getMerchants(queries: HashMap<String, Any>): Any
    suspend fun getMenu(id: String, currencyISO: String): MenuResponse
    suspend fun getMenuFeed(menuId: String, currencyISO: String): HashMap<String, Any>
    suspend fun getMerchantDetail(merchantId: Any, currencyISO: String): HashMap<String, Any>
    suspend fun getMenuDetail(queries: HashMap<String, Any>): MenuDetail
    suspend fun checkBookStatus(queries: HashMap<String, Any>): BookStatusResponse
    suspend fun sendSms(queries: HashMap<String, Any>): Any
    suspend fun skipRate(queries: HashMap<String, Any>): Any
    suspend fun skipReferral(): Referral
    suspend fun checkReferralCode(queries: HashMap<String, Any>): Referral
    suspend fun checkPromotionCode(body: JSONObject): PromoResponse
    suspend fun checkUnionpayCard(queries:HashMap<String, Any>): UnionpayCardResponse
    suspend fun setCardDefault(body: JSONObject): Any
    suspend fun createCreditToken(body: JSONObject): ApiResponse
    suspend fun fetchTokenMap(body: JSONObject): Any
    suspend fun sendChatMessage(body: JSONObject): ChatMessage
    suspend fun fetchF4Info(body: JSONObject): Any
    /**
     * Returns nothing at once; registerMqttPassenger below is the suspending call that answers
     * with a ConnectResponse.
     */
    fun connectMqtt(server: String)
    suspend fun registerMqttPassenger(body: JSONObject): ConnectResponse
}
