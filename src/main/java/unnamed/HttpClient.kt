package unnamed

import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * The app's one OkHttp client: Retrofit's calls and the socket.io connection (ApiClient sets it as
 * the default call and web socket factory) share its connection pool.
 */
@Singleton
class HttpClient @Inject constructor() : OkHttpClient()
