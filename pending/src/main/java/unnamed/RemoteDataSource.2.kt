package unnamed

import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope as lv4
import okhttp3.MultipartBody as p25
import okhttp3.RequestBody as t25
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
    private val api: AppApi,
    private val menuApi: MenuApi,
    private val config: DbSource,
    private val gson: Gson,
    private val apiClient: ApiClient
) : DataSource {

    companion object {
        /**
         * A single mutable slot shared by all instances; it starts null, so readers must handle
         * that.
         */
        var scope: lv4? = null
    }

    /**
     * These getters read config on every access, so a changed value applies to the next request.
     */
    override val primaryBaseUrl: String get() = config.a()
    override val secondaryBaseUrl: String get() = config.U1()
    override val tertiaryBaseUrl: String get() = config.V1()

    override suspend fun translate(
        to: String,
        input: String,
        translateURL: String,
        fleetId: String,
        userId: String
    ) = retryIO {
        // The argument order differs from this method's own parameters: the URL goes first, then
        // to and input.
        api.translate(translateURL, to, input, fleetId, userId)
    }

    // Called directly, without the retry wrapper.
    override suspend fun geoLocationRouting(body: HashMap<String?, Any?>): GeoLocationsResponse {
        return api.getGeoLocations(
            primaryBaseUrl + "/api/v2/distance/geoLocations",
           body
        )
    }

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



    override suspend fun getAirlineFlightSchedules(JSONObject:JSONObject): AirlineFlightSchedulesResponse {
        // Requests sent through apiClient are keyed by an event name and decoded into the given
        // class, with no retryIO wrapper.
        return apiClient.emitRequest("airlineFlightSchedules", JSONObject, AirlineFlightSchedulesResponse::class.java)

    }

    /**
     * This overload calls route-pricing with the two IDs, yet returns the same RouteDetailResponse
     * type as the routes/$id overload.
     */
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

    override suspend fun updateIntercityCreditToken(JSONObject:JSONObject): CreditTokenResponse {
        return apiClient.emitRequest("updateCreditToken", JSONObject, CreditTokenResponse::class.java)

    }


    override suspend fun getAttributes(queries: HashMap<String, Any>): Any {
        return retryIO {
            // This is the only call that goes through menuApi and getPaxUrl().
            menuApi.getAttributes(getPaxUrl() + "/attribute", queries)
        }
    }

    override suspend fun getSOSNumberAsync(queries: JSONObject): SosNumberResponse {
        return retryIO {
            api.getSosNumber(
                getBaseUrl() + "/api/v3/get_sos_phonenumber",
                queries.toHashMap()
            )
        }
    }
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

    override suspend fun updateDestinationDriverWebsocketExtra(JSONObject:JSONObject):UpdateDestinationResponse =
        apiClient.emitRequest("updateExtraDestinationPsg",JSONObject,UpdateDestinationResponse::class.java)

    override suspend fun getCancelAmountWebSocket(JSONObject:JSONObject): CancelAmountResponse =
        apiClient.emitRequest("getCancelAmount",JSONObject,CancelAmountResponse::class.java)


    override suspend fun uploadSuperHelperImages(
        part: p25.Part,
        body: t25
    ): List<String> {
        // Like geoLocationRouting, this calls the API without retryIO and builds its URL from
        // primaryBaseUrl instead of getBaseUrl().
        return api.uploadSuperHelperImage(
            primaryBaseUrl + "/api/v3/super-helper/upload",
            part,
            body
        )
    }

}
