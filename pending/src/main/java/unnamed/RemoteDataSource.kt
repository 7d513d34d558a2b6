package unnamed

import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope as lv4
import org.json.JSONObject

/**
 * One shared instance uses two transports: socket events, whose names must match what the server
 * listens for, and HTTP calls, whose URLs are a base URL plus a fixed path.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val appApi: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val socket: SocketManager,
    private val dbSource: AppDataRepository
) : DataSource {

    companion object {
        /**
         * Must be assigned before it is first read, or Kotlin throws
         * UninitializedPropertyAccessException. It lives in the companion, so all instances share
         * one value.
         */
        lateinit var scope: lv4
    }

    override suspend fun deleteCreditToken(json: JSONObject): CreditTokenResponse {

        // Socket requests are not wrapped in retryIO, so a failure here reaches the caller on the
        // first attempt.
        return socket.emitRequest(
            "deleteListCreditToken",

            json,

            CreditTokenResponse::class.java


        )
    }

    override suspend fun getCompletedBookingCount(
    ): CompletedBookingCountResponse = retryIO {

        // Only this call builds its URL from getTertiaryBaseUrl. Every other HTTP call here uses
        // getBaseUrl.
        appApi.requestCompletedBookings(

            getTertiaryBaseUrl() +

                    "/api/v1/report/completed-bookings"
        )
    }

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

    override suspend fun topUpByWallet(

        queries: HashMap<String, Any>,

        ):

            PaymentIntentResponse =

        retryIO {

            // Goes through the same requestTopUp as topUp. The path is the only thing that tells
            // the two requests apart, so changing it changes which top-up runs.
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

    override suspend fun getPointList(
    ):

            PointListResponse =

        retryIO {

            appApi.requestPointList(

                getBaseUrl() + "/api/points/check_redeem")
        }

}
