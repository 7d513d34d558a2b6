package unnamed

import android.location.Location
import com.google.gson.Gson
import io.socket.client.IO as SocketSetup
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

// Remote calls over the REST APIs and the socket client.
@Singleton
class RemoteDataSource @Inject constructor(
    private val api: ApiService,
    private val apiClient: ApiClient,
    private val menuApi: MenuApi,
    private val config: AppDataRepository,
    private val gson: Gson
) : DataSource {


    override suspend fun sendMail(body: JSONObject) = apiClient.emitRequest("sendMailApp", body, ReceiptSendResponse::class.java)
    override suspend fun checkFleetCode(baseUrl: String, fleetId: String, countryCode: String?, geo: Location?, appName: String?): ApiResult<AppConfigResponse> {
        val params = HashMap<String, Any>().apply {
            put("fleetId", fleetId)
            // Null or empty country code and app name are left out of the request instead of being
            // sent blank.
            countryCode?.takeIf { it.isNotEmpty() }?.let { put("countryCode", it) }
            appName?.takeIf { it.isNotEmpty() }?.let { put("appName", it) }
            put("platform", "android")
            // Coordinates go in longitude-then-latitude order; the key is left out when there is
            // no location.
            geo?.let { put("geo", arrayOf(it.longitude, it.latitude).toDoubleArray()) }
        }

        // Uses the caller's base URL, not the configured one, and the cache entry is keyed by that
        // same URL.
        val res = api.getFleetInfo("${baseUrl}/api/fleet/info", params)
        // Only a 200 reply is stored. The result is always read back from config, so any other
        // reply never overwrites what is already stored for this fleet and URL.
        if (res.returnCode == 200) config.saveFleetResponse(res.fleetId, baseUrl, res)
        return ApiResult.success(config.getFleetResponse(res.fleetId, baseUrl))
    }
    override suspend fun getMerchants(queries: HashMap<String, Any>): Any = retryIO {
        // Menu and merchant calls use the pax URL, and booking calls use the base URL. Both are
        // read from config on every call.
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

    override suspend fun getMenuDetail(queries: HashMap<String, Any>) = retryIO {
        menuApi.getItemsOutputData("${config.getPaxUrl()}/item/get_items_output_data", queries)
    }

    override suspend fun checkBookStatus(queries: HashMap<String, Any>): BookStatusResponse = retryIO {
        api.getBookingInfo("${config.getBaseUrl()}/api/v3/booking/get_info", queries)
    }

    override suspend fun sendSms(queries: HashMap<String, Any>): Any = retryIO {
        api.sendSms("${config.getBaseUrl()}/api/v3/emergency/send_sms", queries)
    }

    override suspend fun skipRate(queries: HashMap<String, Any>) = retryIO {
        api.skipRemind("${config.getBaseUrl()}/api/rating/skip-remind", queries)
    }

    override suspend fun skipReferral(): Referral = retryIO {
        api.skipReferral("${config.getBaseUrl()}/api/v3/skip_referral")
    }

    override suspend fun checkReferralCode(queries: HashMap<String, Any>): Referral = retryIO {
        api.applyReferralCode("${config.getBaseUrl()}/api/v3/referral/apply_code", queries)
    }

    override suspend fun checkPromotionCode(body: JSONObject): PromoResponse = apiClient.emitRequest("checkPromotionCode", body, PromoResponse::class.java)
    /**
     * Unlike the other REST calls here, this is not wrapped in retryIO.
     */
    override suspend fun checkUnionpayCard(queries:HashMap<String, Any>): UnionpayCardResponse = api.checkUnionpayCard("${config.getBaseUrl()}/api/checkUnionpayCard", queries)
    override suspend fun setCardDefault(body: JSONObject): Any = apiClient.sendNotify("setCardDefault", body, Any::class.java)
    override suspend fun createCreditToken(body: JSONObject): CreditTokenResponse = apiClient.emitRequest("createCreditToken", body, CreditTokenResponse::class.java)
    override suspend fun fetchTokenMap(body: JSONObject) = apiClient.sendRequest("getTokenMapProvider", body, Any::class.java)
    override suspend fun sendChatMessage(body: JSONObject): ChatMessage = apiClient.fetch("chat", body, ChatMessage::class.java)
    override suspend fun fetchF4Info(body: JSONObject): Any = apiClient.sendNotify("f4", body, Any::class.java)
    override fun connectMqtt(server: String) {
        // If already connected, nothing happens and the given server is ignored.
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

    override suspend fun registerMqttPassenger(body: JSONObject): ConnectResponse = api.registerPassenger("${config.getBaseUrl()}/api/mqtt/register_passenger", body.toHashMap())


}
