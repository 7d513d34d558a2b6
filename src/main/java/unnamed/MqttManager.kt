/*
 * Drives a Paho async MQTT client and reports its lifecycle to a SocketCallback. connect builds
 * the broker URI and attaches a TLS socket factory when initCertificate ran earlier; that factory
 * lives in the companion and is shared by every instance. The connection callbacks subscribe to
 * the client's own reply topic and tell the callback whether this is a first open or a reopen.
 * emit parks a continuation in pending under a fresh UUID and publishes. onMessage either resumes
 * that continuation by the answer's id or hands the event to a handler registered through
 * subscribe, and both paths decode the data with Gson.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import io.socket.client.IO as SocketSetup
import java.io.ByteArrayInputStream
import java.lang.reflect.Type
import java.net.SocketTimeoutException
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject

/**
 * The server connection over MQTT, used for a vehicle whose settings name an MQTT host. Requests
 * are published on the settings topic as {"event", "id", "clientId", "data"}; the server answers
 * and pushes events on "<topic>/<clientId>" as {"event", "id", "data"} (an answer carries the id
 * of its request).
 */
class MqttManager(private val context: Context, private val callback: SocketCallback) : SocketConnection {

    /**
     * Replaced on each connect. After disconnect it is null, so emit throws and publish does
     * nothing.
     */
    private var client: MqttAsyncClient? = null
    private var gson: Gson = Gson()
    private var topic: String = ""
    private var clientId: String = ""
    /**
     * Set by the first connectComplete and not cleared anywhere shown, so every later completion
     * on this instance is reported as a reopen, including one after a fresh connect call.
     */
    private var opened = false
    private var authenticated = false
    private var autoReconnect = false
    /**
     * Counts the connect failures passed to onError. Each successful connectComplete resets it to
     * 0.
     */
    private var errorTimes = 0
    /**
     * Tokens from setReconnection, kept in insertion order without duplicates. On each reconnect,
     * the part after the first ':' of each key is sent as a userId: key "abc:42" sends "42", and a
     * key with no ':' is sent whole.
     */
    private val reconnectionKeys = LinkedHashSet<String>()
    /**
     * Push handlers by event name, each with the type its data is decoded to. A later subscribe
     * for the same event replaces the earlier handler.
     */
    private val handlers = ConcurrentHashMap<String, Pair<ActionListener, Type>>()
    /**
     * Requests awaiting an answer, keyed by request id. An entry leaves when its answer arrives,
     * when the request is cancelled or times out, or when publish throws.
     */
    private val pending = ConcurrentHashMap<String, CancellableContinuation<Any?>>()

    /**
     * Volatile because Paho's callback threads write it while other threads read it.
     */
    @Volatile
    override var status: SocketStatus = SocketStatus.NOT_CONNECTED
        private set

    /**
     * Arguments as ApiClient passes them: path is the MQTT client id, token the host and
     * languages the topic.
     */
    override fun connect(
        gson: Gson,
        url: String,
        path: String?,
        options: SocketSetup.Options?,
        token: String?,
        languages: String?
    ) {
        this.gson = gson
        // The id passed in wins, then the id from initCertificate, then a generated one. The same
        // id names the reply topic subscribed to in connectComplete.
        clientId = path ?: certClientId ?: MqttAsyncClient.generateClientId()
        topic = languages ?: ""
        val host = token ?: ""
        val factory = sslSocketFactory
        val broker = if (host.contains("://")) host else (if (factory != null) "ssl://" else "tcp://") + host
        // Force-closes any previous client and ignores its errors, so the old connection does not
        // stay open next to the new one.
        client?.let { runCatching { it.disconnectForcibly() } }
        val c = MqttAsyncClient(broker, clientId, MemoryPersistence())
        client = c
        status = SocketStatus.CONNECTING
        c.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                status = SocketStatus.CONNECTED
                errorTimes = 0
                // Subscribed on every completion because clean sessions drop subscriptions on the
                // broker.
                c.subscribe("$topic/$clientId", 1)
                if (!opened) {
                    opened = true
                    callback.onOpen(serverURI ?: "")
                } else {
                    // Runs only on a reconnect: the server is asked again to subscribe each
                    // registered user, and then onReopen fires.
                    reconnectionKeys.forEach { key ->
                        publish("subscribe", UUID.randomUUID().toString(), JSONObject().put("userId", key.substringAfter(':')))
                    }
                    callback.onReopen(serverURI ?: "")
                }
            }

            // autoReconnect is read at this moment, but Paho's own retry was fixed by
            // isAutomaticReconnect at connect time. setAutoReconnect must therefore come before
            // connect for the reported status to match what Paho actually does.
            override fun connectionLost(cause: Throwable?) {
                authenticated = false
                callback.onClose()
                if (autoReconnect) {
                    status = SocketStatus.CONNECTING
                    callback.onReconnecting(cause?.message)
                } else {
                    status = SocketStatus.NOT_CONNECTED
                    callback.onReconnectRequest()
                }
            }

            override fun messageArrived(t: String?, message: MqttMessage) {
                // The payload bytes are decoded with the platform default charset.
                onMessage(String(message.payload))
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
            }
        })
        val connectOptions = MqttConnectOptions().apply {
            isCleanSession = true
            isAutomaticReconnect = autoReconnect
            if (factory != null) socketFactory = factory
        }
        try {
            // onSuccess does nothing because success is reported through connectComplete.
            c.connect(connectOptions, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    failed(exception)
                }
            })
        } catch (e: Exception) {
            failed(e)
        }
    }

    /**
     * Shared by the async failure listener and a synchronous throw from connect. onError receives
     * the Throwable only when it is an Exception, and null otherwise.
     */
    private fun failed(exception: Throwable?) {
        errorTimes += 1
        status = SocketStatus.NOT_CONNECTED
        callback.onError(exception as? Exception, errorTimes)
        if (!autoReconnect) callback.onReconnectRequest()
    }

    /**
     * An unparsable payload is logged and dropped. A message whose id matches a waiting request is
     * treated only as that answer, even when its event also has a handler. Any other message goes
     * to its event's handler, and an event with no handler is dropped after being reported as
     * traffic.
     */
    private fun onMessage(text: String) {
        val json = try {
            JSONObject(text)
        } catch (e: Exception) {
            callback.logError("mqtt", e.message, e)
            return
        }
        val event = json.optString("event")
        // A missing data field and JSON null both become null.
        val data = if (json.isNull("data")) null else json.get("data")
        callback.onTraffic(TrafficType.RECEIVED, event, data)
        val waiting = if (json.has("id")) pending.remove(json.optString("id")) else null
        if (waiting != null) {
            waiting.resume(data)
            return
        }
        val handler = handlers[event] ?: return
        try {
            // The handler receives the decoded data as its single argument. Its exceptions are
            // caught and logged under the event name instead of being thrown into Paho's callback.
            handler.first.call(arrayOf(decode(data, handler.second)))
        } catch (e: Throwable) {
            callback.logError(event, e.message, e)
        }
    }

    /**
     * QoS 1 is at-least-once delivery, so the server may see the same request twice. A null data
     * is written as JSON null, so the field is always present.
     */
    private fun publish(event: String, id: String, data: Any?) {
        val body = JSONObject()
            .put("event", event)
            .put("id", id)
            .put("clientId", clientId)
            .put("data", data ?: JSONObject.NULL)
        // Publishes on the shared topic, not on the reply topic. Does nothing when there is no
        // client.
        client?.publish(topic, MqttMessage(body.toString().toByteArray()).apply { qos = 1 })
    }

    /**
     * client is cleared before disconnecting, so no further publish goes through the closing
     * client. opened stays set.
     */
    override fun disconnect() {
        client?.let {
            client = null
            runCatching { it.disconnect() }
        }
        authenticated = false
        status = SocketStatus.NOT_CONNECTED
    }

    override fun <T> subscribe(action: String, listener: ActionListener, returnType: Type) {
        handlers[action] = Pair(listener, returnType)
    }

    /**
     * A null event clears the reconnection keys and leaves the handlers. A named event removes
     * only that event's handler.
     */
    override fun unsubscribe(event: String?) {
        if (event == null) {
            reconnectionKeys.clear()
        } else {
            handlers.remove(event)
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
    }

    /**
     * Asks Paho directly instead of reading status, so the two can disagree while a connection is
     * changing state.
     */
    override fun connected(): Boolean = client?.isConnected == true

    override fun id(): String = clientId

    override suspend fun <S> emitRequest(route: String?, body: Any?, returnType: Type?): S =
        emit(route, body, returnType)

    override suspend fun <T> sendWithRetry(url: String?, data: Any?, returnType: Type?, refreshInit: Boolean): T =
        emitWithRetry(url, data, returnType, refreshInit, callback, RETRIES)

    @Suppress("UNCHECKED_CAST")
    private suspend fun <S> emit(route: String?, data: Any?, returnType: Type?): S {
        // Fails before registering anything when connect never ran or disconnect cleared the
        // client.
        if (client == null) throw IllegalStateException("not connected")
        val event = route ?: ""
        val id = UUID.randomUUID().toString()
        callback.onTraffic(TrafficType.SENT, event, data)
        try {
            val answer = withTimeout(TIMEOUT_MS) {
                // The continuation is registered before publishing, so an answer that arrives at
                // once still finds it.
                suspendCancellableCoroutine<Any?> { cont ->
                    pending[id] = cont
                    // On timeout, withTimeout cancels this coroutine and the entry is removed. A
                    // late answer then finds no entry in pending and is routed to handlers like a
                    // push event.
                    cont.invokeOnCancellation { pending.remove(id) }
                    try {
                        publish(event, id, data)
                    } catch (e: Exception) {
                        pending.remove(id)
                        cont.resumeWithException(e)
                    }
                }
            }
            return decode(answer, returnType) as S
        } catch (e: TimeoutCancellationException) {
            callback.onTraffic(TrafficType.TIMEOUT, event, data)
            throw SocketTimeoutException("$event: no answer")
        }
    }

    /**
     * A null payload or null type passes through unchanged. A String payload wanted as a String is
     * returned without parsing. Anything else, such as a JSONObject, is turned into text with
     * toString and parsed by Gson into the target type.
     */
    private fun decode(payload: Any?, type: Type?): Any? {
        if (payload == null || type == null) return payload
        if (type == String::class.java && payload is String) return payload
        return gson.fromJson(payload.toString(), type)
    }

    companion object {
        private const val TIMEOUT_MS = 30_000L
        private const val RETRIES = 3

        /**
         * Companion state is shared by all instances and is read only when connect runs, so
         * initCertificate must come first.
         */
        private var sslSocketFactory: SSLSocketFactory? = null
        private var certClientId: String? = null

        /**
         * Keeps the client certificate and private key (PEM) the server gave for MQTT, as the TLS
         * client identity of the next connect.
         */
        fun initCertificate(context: Context, certificateKey: String?, privateKey: String?, clientId: String?) {
            // Set before the parsing below, so the new client id stays even if parsing throws. A
            // null certificate or key throws NullPointerException.
            certClientId = clientId
            val certificate = CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(certificateKey!!.toByteArray()))
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null, null)
                // The key entry uses an empty password, which must match the one given to
                // KeyManagerFactory below.
                setKeyEntry("mqtt", readPrivateKey(privateKey!!), CharArray(0), arrayOf(certificate))
            }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, CharArray(0)) }.keyManagers
            // Null trust managers make the platform's default trust store check the broker's
            // certificate.
            sslSocketFactory = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory
        }

        /**
         * Strips the PEM armour lines and all whitespace, then decodes the Base64 text as PKCS#8.
         * RSA is tried first, with EC as the fallback, so a key of any other algorithm fails in
         * the EC attempt.
         */
        private fun readPrivateKey(pem: String): PrivateKey {
            val der = Base64.decode(
                pem.replace(Regex("-----[A-Z ]+-----"), "").replace(Regex("\\s"), ""),
                Base64.DEFAULT
            )
            val spec = PKCS8EncodedKeySpec(der)
            return try {
                KeyFactory.getInstance("RSA").generatePrivate(spec)
            } catch (e: Exception) {
                KeyFactory.getInstance("EC").generatePrivate(spec)
            }
        }
    }
}
