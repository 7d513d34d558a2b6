package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException as kn6

@Singleton
class RemoteDataSource @Inject constructor(
  private val gson: Gson,
  private val apiClient: ApiClient
): DataSource{

  suspend fun checkPromotion2(json: JSONObject): PromoResponse {
    return apiClient.emitRequest("checkPromotion", json, PromoResponse::class.java)
  }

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

  suspend fun searchLocation(s: CharSequence?, placeType: String): List<DrLocation> {
    val json = JSONObject()
    // A JSONException here is only logged, and the search is still sent with whatever fields were
    // put.
    try {
      json.put("str", s)
      json.put("placeType", placeType)
    } catch(e: JSONException) {
      e.printStackTrace()
    }
    return apiClient.emitRequest("search3rdLocation", json, object: TypeToken<List<DrLocation>>(){}.type)
  }

  suspend fun getListOrderDelivery(page: Int, limit: Int): List<Booking> {
    return retryIO {
      // The API takes limit before page, the reverse of this method's parameters.
      getAppApi().getDeliveryBookings(getBaseUrl() +"/api/v3/delivery/bookings", limit, page)
    }
  }

  suspend fun retryDispatch(json: JSONObject): RetryResponse {
    return apiClient.emitRequest("retryDispatch", json, RetryResponse::class.java)
  }

  suspend fun subscribe(json: JSONObject): Any {
    // The key "Driver:<userId>" must match the one unSubscribe clears. A missing userId makes
    // JSONObject.get throw before reconnection is changed.
    apiClient.setReconnection("Driver:" + json["userId"], true)
    return apiClient.sendNotify("subscribe", json, Any::class.java)
  }

  suspend fun getListOrderHistory(queries: HashMap<String, Any>): HistoryResponse {
    return retryIO{
      getAppApi().getHistory(getMediaUrl()+"/api/v1/report/list-tickets-by-passenger-and-status", queries)
    }

  }

  /**
   * Runs block at most twice. Only kn6 failures are converted through ApiException.fromThrowable;
   * any other Throwable is rethrown unchanged. The second call happens only when the converted
   * error is an ApiException with error "invalid_request", after refreshToken and a 2 s wait. A
   * second failure is rethrown with the same conversion and is not retried again.
   */
  suspend fun <T> retryIO(block: suspend () -> T): T {
    return try {
      // do first call
      block()
    } catch (e: Throwable) {
      if(e is kn6){
        val error = ApiException.fromThrowable(e)
        if(error is ApiException && error.error == "invalid_request") {
          // refresh, wait and call once more when the request was rejected as invalid
          refreshToken(HashMap())
          // Suspends for 2000 ms without blocking the thread, so the retry follows the token
          // refresh.
          delay(2000)
          return try {
            block()
          } catch (e: Throwable) {
            // throw converted exception
            if (e is kn6)  throw ApiException.fromThrowable(e)
            else throw e
          }
        }else
          throw error
      }else
        throw e
    }

  }

  suspend fun unSubscribe(json: JSONObject): Any {
    // Turns off reconnection for the key that subscribe set, before the unsubscribe is sent.
    apiClient.setReconnection("Driver:" + json["userId"], false)
    return apiClient.sendNotify("unSubscribe", json, Any::class.java)
  }

  suspend fun getListOutStandingReceipt(queries: HashMap<String, Any>): BookingListResponse {
    return retryIO {
      getAppApi().getOutstandingTickets(getBaseUrl()+"/api/v3/payment/get_outstanding_ticket", queries)
    }
  }

  suspend fun searchPromo(code: String): List<Promo> {
    return retryIO {
      getAppApi().searchPromo(getBaseUrl() + "/api/v3/promotion/search", code)
    }

  }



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

  suspend fun searchRoute(departCode: String, arriveCode: String ): List<IntercityRoute2> {
    return retryIO {
      getAppApi().searchRoutes(getBaseUrl() + "/api/v3/intercity/search-routes", departCode, arriveCode)
    }

  }

  suspend fun cancel(json: JSONObject): Any {
    return apiClient.sendRequest("cancel", json, Any::class.java)
  }

  suspend fun getLB(json: JSONObject): LbResponse {
    return  apiClient.emitRequest("getLB", json, LbResponse::class.java)
  }

  suspend fun f5(json: JSONObject): Any {
    return apiClient.sendNotify("f5", json, Any::class.java)
  }

}
