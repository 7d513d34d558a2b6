package unnamed

import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope as lv4
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject
constructor(
    private val api: AppApi,
    private val secondaryApi: SecondaryApi,
    private val gson: Gson,
    private val apiClient: ApiClient,
    private val config: DbSource
) : DataSource {

    companion object {
        /**
         * Reading this before anything assigns it throws UninitializedPropertyAccessException,
         * because lateinit has no default value.
         */
        lateinit var scope: lv4
    }

    //media social content
    override suspend fun getSocialMedia(mediaType: String): SocialMediaResponse = api.socialMedia(
        getBaseUrl() + "/api/setting/socialmedia",
        mediaType,
        "android"
    )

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

    // This call is not wrapped in retryIO, so one failed upload goes straight to the caller.
    override suspend fun uploadDeliveryImage(
        file: MultipartBody.Part,
        description: RequestBody
    ): List<String> = api.uploadDelivery(getBaseUrl() + "/api/v3/delivery/upload", file, description)

    // This goes through apiClient under an event name rather than an HTTP URL, and it is not
    // retried.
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
        // The arguments go in as description, then part. That is the reverse of
        // uploadDeliveryImage.
        api.uploadChat(getBaseUrl() + "/api/v3/chat/upload", description, part)
    }

    override suspend fun getETA(queries: HashMap<String, Any>): BookETAResponse = retryIO {
        api.etaFareMultiCartype(
            getBaseUrl() + "/api/v3/eta/eta_fare_multi_cartype", queries
        )
    }

    override suspend fun linkToSocial(queries: HashMap<String, Any>): ApiResponse = retryIO {
        val token = api.linkSocial(
            getBaseUrl() + "/api/v3/profile/link_social", queries
        )
        token
    }

    // The flag only chooses the endpoint: verify_phone when true, link_phone otherwise. Both get
    // the same queries and both go through retryIO.
    override suspend fun verifyPhoneNumber(queries: HashMap<String, Any>, isVerify: Boolean): VerifyResponse = when {
        isVerify -> retryIO { api.postQueries(getBaseUrl() + "/api/v3/profile/verify_phone", queries) }
        else -> retryIO { api.postQueries(getBaseUrl() + "/api/v3/profile/link_phone", queries) }
    }

    override suspend fun getETADelivery(queries: HashMap<String, Any>): EtaResponse = retryIO {
        api.etaDelivery(
            getBaseUrl() + "/api/v3/eta/delivery", queries
        )
    }

    // The request sends an empty JSONObject because this event needs no parameters.
    override suspend fun getPromos(): PromoListResponse =
        apiClient.emitRequest("listPromos", JSONObject(), PromoListResponse::class.java)


}
