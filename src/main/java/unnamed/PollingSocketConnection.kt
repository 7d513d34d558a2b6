/*
 * Holds one socket.io client at a time and reports its life to the callback. connect builds the
 * handshake query, drops any earlier socket and registers the connect, disconnect, error and
 * reconnect-attempt handlers that keep status current; the first connect calls onOpen, and later
 * ones resend the kept subscriptions and call onReopen. Requests are acknowledged emits that
 * suspend until the answer, decoded with Gson, arrives or 30 seconds pass. subscribe needs a
 * socket, so it must come after connect.
 */
package unnamed

import com.google.gson.Gson
import io.socket.client.Ack
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.client.IO as SocketSetup
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * The socket.io connection to the server. Requests are events sent with an acknowledgement, whose
 * first argument is the answer; pushed events are decoded with Gson into the subscribed type.
 */
class PollingSocketConnection(private val callback: SocketCallback) : SocketConnection {

    private var socket: Socket? = null
    private var gson: Gson = Gson()
    /**
     * Neither disconnect nor connect resets this, so after the first successful connect every
     * later one counts as a reopen.
     */
    private var opened = false
    private var authenticated = false
    private var autoReconnect = false
    /**
     * Counts connect errors since the last successful connect, and the count is passed to onError.
     */
    private var errorTimes = 0
    /**
     * Insertion ordered and without duplicates; on a reopen each key is sent as a subscribe whose
     * userId is the text after the first ':', e.g. "pax:123" sends "123", and a key with no ':' is
     * sent whole.
     */
    private val reconnectionKeys = LinkedHashSet<String>()

    /**
     * Written from the socket's event threads and read from other threads.
     */
    @Volatile
    override var status: SocketStatus = SocketStatus.NOT_CONNECTED
        private set

    override fun connect(
        gson: Gson,
        url: String,
        path: String?,
        options: SocketSetup.Options?,
        token: String?,
        languages: String?
    ) {
        this.gson = gson
        val opts = options ?: SocketSetup.Options()
        if (!path.isNullOrEmpty()) opts.path = path
        // the session token and the app language go with the handshake query
        val query = StringBuilder(opts.query ?: "")
        // Parts are joined with '&' only when something is already there: an empty query with
        // token "abc" and language "en" becomes "token=abc&language=en".
        if (!token.isNullOrEmpty()) query.append(if (query.isEmpty()) "" else "&").append("token=").append(token)
        if (!languages.isNullOrEmpty()) query.append(if (query.isEmpty()) "" else "&").append("language=").append(languages)
        opts.query = query.toString()
        // The client's own retrying follows autoReconnect as it stands now; setAutoReconnect later
        // changes it on the live manager.
        opts.reconnection = autoReconnect
        // The old socket's listeners are removed before it is closed, so its disconnect never
        // reaches the callback.
        socket?.off()
        socket?.close()
        status = SocketStatus.CONNECTING
        val s = SocketSetup.socket(url, opts)
        socket = s
        s.on(Socket.EVENT_CONNECT) { args ->
            status = SocketStatus.CONNECTED
            errorTimes = 0
            if (!opened) {
                opened = true
                callback.onOpen(*args)
            } else {
                // subscriptions kept by setReconnection are sent again on the new connection
                reconnectionKeys.forEach { key ->
                    s.emit("subscribe", JSONObject().put("userId", key.substringAfter(':')))
                }
                callback.onReopen(*args)
            }
        }
        s.on(Socket.EVENT_DISCONNECT) {
            authenticated = false
            callback.onClose()
            // With auto-reconnect the client retries on its own, so status stays CONNECTING;
            // otherwise the callback is asked to reconnect.
            if (autoReconnect) {
                status = SocketStatus.CONNECTING
            } else {
                status = SocketStatus.NOT_CONNECTED
                callback.onReconnectRequest()
            }
        }
        s.on(Socket.EVENT_CONNECT_ERROR) { args ->
            errorTimes += 1
            if (!autoReconnect) status = SocketStatus.NOT_CONNECTED
            callback.onError(args.firstOrNull() as? Exception, errorTimes)
            if (!autoReconnect) callback.onReconnectRequest()
        }
        s.io().on(Manager.EVENT_RECONNECT_ATTEMPT) { args ->
            status = SocketStatus.CONNECTING
            callback.onReconnecting(args.firstOrNull())
        }
        s.connect()
    }

    override fun disconnect() {
        socket?.let {
            socket = null
            it.off()
            it.close()
        }
        authenticated = false
        status = SocketStatus.NOT_CONNECTED
    }

    override fun <T> subscribe(action: String, listener: ActionListener, returnType: Type) {
        // Without a socket this does nothing; off first means a second subscribe to the same
        // action replaces the first listener. Listeners live on this socket, so a new connect()
        // drops them.
        val s = socket ?: return
        s.off(action)
        s.on(action) { args ->
            val payload = args.firstOrNull()
            callback.onTraffic(TrafficType.RECEIVED, action, payload)
            // Decode and listener errors are only logged, so one bad payload does not stop later
            // events.
            try {
                listener.call(arrayOf(decode(payload, returnType)))
            } catch (e: Throwable) {
                callback.logError(action, e.message, e)
            }
        }
    }

    override fun unsubscribe(event: String?) {
        // A null event clears only the kept reconnection keys; a named event removes its listeners
        // but keeps the keys.
        if (event == null) {
            reconnectionKeys.clear()
        } else {
            socket?.off(event)
        }
    }

    override fun setReconnection(token: String?, reconnect: Boolean) {
        if (token == null) return
        if (reconnect) reconnectionKeys.add(token) else reconnectionKeys.remove(token)
    }

    override fun setAuthenticated(authenticated: Boolean) {
        this.authenticated = authenticated
    }

    override fun setAutoReconnect(reconnect: Boolean) {
        autoReconnect = reconnect
        socket?.io()?.reconnection(reconnect)
    }

    /**
     * Reads the client's own state, not status.
     */
    override fun connected(): Boolean = socket?.connected() == true

    override fun id(): String = socket?.id() ?: ""

    override suspend fun <S> emitRequest(route: String?, body: Any?, returnType: Type?): S =
        emit(route, body, returnType)

    /**
     * The retry count of 3 and refreshInit are handed to emitWithRetry with the callback.
     */
    override suspend fun <T> sendWithRetry(url: String?, data: Any?, returnType: Type?, refreshInit: Boolean): T =
        emitWithRetry(url, data, returnType, refreshInit, callback, RETRIES)

    @Suppress("UNCHECKED_CAST")
    private suspend fun <S> emit(route: String?, data: Any?, returnType: Type?): S {
        val s = socket ?: throw IllegalStateException("not connected")
        // A null route is sent as an empty event name.
        val event = route ?: ""
        callback.onTraffic(TrafficType.SENT, event, data)
        try {
            // After 30000 ms the wait is cancelled; the timeout is logged and rethrown as
            // SocketTimeoutException, so callers see an IO failure, not a cancellation.
            return withTimeout(TIMEOUT_MS) {
                suspendCancellableCoroutine<S> { cont ->
                    s.emit(event, arrayOf(data), Ack { args ->
                        val answer = args.firstOrNull()
                        callback.onTraffic(TrafficType.RECEIVED, event, answer)
                        try {
                            // A Gson failure resumes the caller with that exception instead of
                            // leaving it waiting until the timeout.
                            cont.resume(decode(answer, returnType) as S)
                        } catch (e: Throwable) {
                            cont.resumeWithException(e)
                        }
                    })
                }
            }
        } catch (e: TimeoutCancellationException) {
            callback.onTraffic(TrafficType.TIMEOUT, event, data)
            throw SocketTimeoutException("$event: no answer")
        }
    }

    /**
     * A null payload or type comes back unchanged, and a String asked for as String passes
     * through; anything else is parsed from its toString, e.g. a JSONObject {"a":1} is read from
     * the text {"a":1}.
     */
    private fun decode(payload: Any?, type: Type?): Any? {
        if (payload == null || type == null) return payload
        if (type == String::class.java && payload is String) return payload
        return gson.fromJson(payload.toString(), type)
    }

    companion object {
        private const val TIMEOUT_MS = 30_000L
        private const val RETRIES = 3
    }
}
