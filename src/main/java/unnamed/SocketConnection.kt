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
