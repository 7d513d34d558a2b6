package unnamed

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Body
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The menu and merchant service's HTTP calls (home screen, merchants, menus, items). Each URL is
 * the pax URL from the settings plus the path, handed in through @Url.
 */
interface MenuApi {

    @GET
    suspend fun getAttributes(@Url url: String, @QueryMap queries: HashMap<String, Any>): Any

    @GET
    suspend fun getHomeMerchants(@Url url: String, @QueryMap queries: HashMap<String, Any>): HashMap<String, Any>

    @GET
    suspend fun getHomeComponent(@Url url: String, @Query("currencyISO") currencyISO: String): HashMap<String, Any>

    @GET
    suspend fun getMerchants(@Url url: String, @QueryMap queries: HashMap<String, Any>): Any

    @GET
    suspend fun getMenu(@Url url: String, @Query("currencyISO") currencyISO: String): MenuResponse

    @GET
    suspend fun getMenuFeed(@Url url: String, @Query("currencyISO") currencyISO: String): HashMap<String, Any>

    @GET
    suspend fun getMerchantDetail(@Url url: String, @Query("currencyISO") currencyISO: String): HashMap<String, Any>

    @POST
    suspend fun getItemsOutputData(@Url url: String, @Body queries: HashMap<String, Any>): MenuDetail
}
