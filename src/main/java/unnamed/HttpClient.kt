package unnamed

import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The app's one OkHttp client: Retrofit's calls and the socket.io connection (ApiClient sets it as
 * the default call and web socket factory) share its connection pool. Each request carries the
 * app token (/oauth/app/token) once there is one; a request the server rejects as invalid gets a
 * new token and is made again (RemoteDataSource.retryIO).
 */
@Singleton
class HttpClient @Inject constructor(session: Lazy<AppDataRepository>) : Call.Factory, WebSocket.Factory {

    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        val token = session.get().getDetailAccountUser()?.accessToken
        val request = chain.request()
        chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("Authorization", "Bearer $token").build())
    }.build()

    override fun newCall(request: Request): Call = client.newCall(request)

    override fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket = client.newWebSocket(request, listener)
}
