package unnamed

import com.google.gson.Gson
import io.socket.client.IO as SocketSetup
import java.lang.reflect.Type

/**
 * One live connection to the server (socket.io or MQTT): connect, subscribe to pushed events and
 * send requests that get an answer.
 */
interface SocketConnection : SocketManager {
    fun connect(
        gson: Gson,
        url: String,
        path: String?,
        options: SocketSetup.Options?,
        token: String?,
        languages: String?
    )

    fun disconnect()

    fun <T> subscribe(action: String, listener: ActionListener, returnType: Type)

    /** Drops the handler of one event; null drops the subscription keys kept for reconnects. */
    fun unsubscribe(event: String?)

    fun setAuthenticated(authenticated: Boolean)

    fun setAutoReconnect(reconnect: Boolean)

    fun id(): String

    /** Sends and retries a few times; on a last failure with refreshInit, asks for a reconnect. */
    suspend fun <T> sendWithRetry(url: String?, data: Any?, returnType: Type?, refreshInit: Boolean): T
}

/**
 * sendWithRetry of the socket.io and MQTT connections: the request is sent up to [times] times; after the
 * last failure, with refreshInit, [callback] is asked for a reconnect and the last error is thrown.
 */
internal suspend fun <T> SocketConnection.emitWithRetry(
    url: String?, data: Any?, returnType: Type?, refreshInit: Boolean, callback: SocketCallback, times: Int
): T {
    var last: Throwable? = null
    repeat(times) {
        try {
            return emitRequest(url, data, returnType)
        } catch (e: Throwable) {
            last = e
        }
    }
    if (refreshInit) callback.onReconnectRequest()
    throw last!!
}
