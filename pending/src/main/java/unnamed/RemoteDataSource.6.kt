package unnamed

import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject
import retrofit2.Response

@Singleton
class RemoteDataSource @Inject constructor(
  private val api: AppApi,
  private val menuApi: MenuApi,
  private val gson: Gson,
  private val apiClient: ApiClient,
  private val config: LocalDataSource
) : DataSource {

  companion object {
    /**
     * Kept in the companion object, so the in-flight check covers every instance of this class for
     * the life of the process.
     */
    private var scope: Job? = null
  }

  override suspend fun getListBookings(page: Int, limit: Int): List<Book> =
    retryIO { api.getBookings(baseUrl + "/api/v3/bookings", limit, page) }

  override suspend fun getListIntercity(page: Int, limit: Int): List<Book> =
    retryIO { api.getIntercityBookings(baseUrl + "/api/v3/intercity/bookings", limit, page) }

  /**
   * Not wrapped in retryIO, so this call runs once.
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

  override suspend fun removeCorporateInfo(queries: HashMap<String, Any>): Response<Void> =
    retryIO {
      api.removeTraveler(baseUrl + "/api/v3/corporate/remove_traveler", queries)
    }

  override suspend fun checkPromotion(queries: HashMap<String, Any>): PromotionResponse =
    retryIO {
      api.checkPromotion(baseUrl + "/api/v3/promotions/check_promotion", queries)
    }

  /**
   * This overload goes through apiClient with a JSONObject and has no retry.
   */
  override suspend fun checkPromotion(params: JSONObject): RedeemResponse =
    apiClient.emitRequest("checkPromotion", params, RedeemResponse::class.java)

  override suspend fun getListInbox(queries: HashMap<String, Any>): InboxResponse =
    retryIO { api.getInbox(mediaUrl + "/api/v1/report/get-inbox-app", queries) }

  override suspend fun getListPlace(queries: HashMap<String, Any>): PlaceResponse =
    retryIO { api.getPlaces(baseUrl + "/api/v3/favourite/get_places", queries) }

  override suspend fun addPlace(queries: HashMap<String, Any>): PlaceResponse =
    retryIO { api.addPlace(baseUrl + "/api/v3/favourite/add_place", queries) }

  override suspend fun deletePlace(id: String) {
    // The query map is rebuilt inside the block, so each retry sends a fresh map. The response is
    // discarded.
    retryIO {
      val queries = HashMap<String, Any>()
      queries["id"] = id
      api.deletePlace(baseUrl + "/api/v3/favourite/delete_place", queries)
    }
  }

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

  override suspend fun remindRatingBooking(): RatingResponse =
    apiClient.sendNotify(
      "remindRatingBooking",
      JSONObject(),
      RatingResponse::class.java
    )

  override fun refreshToken(queries: HashMap<String, Any>) {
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
    // Only this job is stored, so a later call returns early while it is active. On success the
    // token response is saved as Gson JSON through saveAddition.
    scope = CoroutineScope(Dispatchers.IO).launchTask({
      requestToken(HashMap())
    }, onSuccess = { tokenResponse ->
      val tokenValue = Gson().toJson(tokenResponse)
      config.saveAddition(tokenValue)
    })
  }

  fun hasValidRefreshToken(): Boolean {
    val token = config.getDetailAccountUser()?.refreshToken
    // An empty refresh token counts as missing, the same as null.
    return !token.isNullOrEmpty()
  }

  suspend fun resetPhoneNumber(queries: JSONObject): TokenResponse = apiClient.resetPhoneNumber(queries)

  fun getBaseUrl(): String {
    // Read from config on every call rather than cached here.
    return config.getBaseUrl()
  }
}
