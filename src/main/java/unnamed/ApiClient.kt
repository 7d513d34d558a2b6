/*
 * Wraps a swappable socket transport for the app's realtime session: it picks an MQTT or polling
 * transport, forwards socket calls to it, signs in once a connection opens, and turns incoming
 * server events into stored booking changes, notifications and event-bus posts. The usual path is
 * connect, then onOpen, which subscribes every handler in the events table and calls
 * resumeSession. resumeSession replays pending or stored login queries through connectWithQueries,
 * which sends register unless a sign-in response was handed in, and handleAuthor then saves the
 * user, profile, settings and bookings. Results reach the rest of the app only through the
 * EventBus, as SocketEvent, the ConnectResponse or per-event payloads. The connection, listener,
 * pending queries, cached sign-in response and retry count are mutable state shared by IO
 * coroutines, main-thread code and transport callbacks.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.ralvalix.pegasus.BaseApplication
import com.ralvalix.pegasus.data.source.QUpService
import io.socket.client.IO as SocketSetup
import java.lang.reflect.Type
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ConnectResponse.ConnectListener
import unnamed.PriceFormatter.Companion.instance as FormatUtils

/**
 * Singleton, so the active transport, cached sign-in state and retry counter below are shared by
 * every user of this class. It implements SocketConnection itself, so callers keep one object
 * while the transport behind it is replaced on each connect. It is also the SocketCallback that
 * connect hands to each new transport.
 */
@Singleton
class ApiClient @Inject constructor(
    mContext: Context,
    notification: AppNotifier,
    dbSource: AppDataRepository,
    bus: EventBus,
    gson: Gson,
    httpClient: HttpClient
) : SocketConnection, SocketCallback {

    private val context: Context = mContext
    private val notification = notification
    private val localData = dbSource
    private val bus: EventBus = bus
    private val gson: Gson = gson
    private val tag = ApiClient::class.java.simpleName
    /**
     * The transport currently in use, replaced on every connect. Several delegating members test
     * isInitialized first, so before the first connect they do nothing, report not connected or
     * return NOT_CONNECTED.
     */
    private lateinit var connection: SocketConnection
    /**
     * Count of reconnect attempts since the last onOpen. checkConnection increments it and
     * multiplies its delay by it, and onOpen sets it back to 0.
     */
    private var reInitTimes: Int = 0
    /**
     * Listener of the sign-in in progress. It is cleared once a register result reaches
     * handleAuthor or onError ends the sign-in, and it is passed on again by resumeSession and
     * checkConnection.
     */
    private var listener: ConnectListener? = null
    /**
     * Source for the profile and booking-list fetches in handleAuthor and getAllBooking. While it
     * is null, those fetch lambdas return null.
     */
    private var remoteApi: RemoteDataSource? = null
    /**
     * Login queries waiting for an open connection. connectWithQueries sets them, resumeSession
     * consumes them, and they are dropped after a register result or a failing onError.
     */
    private var pendingQueries: JSONObject? = null
    /**
     * Sign-in response handed in by a caller. Nothing here clears it, so later resumes reuse it
     * instead of sending register again.
     */
    private var signInResponse: ConnectResponse? = null


    /**
     * Installs httpClient as socket.io's default WebSocket and call factory. These are
     * process-wide settings on IO, made when the singleton is created so they are in place before
     * the first connect.
     */
    init {
        SocketSetup.setDefaultOkHttpWebSocketFactory(httpClient)
        SocketSetup.setDefaultOkHttpCallFactory(httpClient)
    }

    /**
     * Builds a new transport on each call and passes it this as the callback. MQTT is used when
     * the stored MQTT config is active and has a non-empty host, and polling otherwise. The old
     * transport is disconnected before it is replaced. checkConnection calls this with the stored
     * server as url and the MQTT fields in the other slots.
     */
    override fun connect(
        gson: Gson,
        url: String,
        path: String?,
        options: SocketSetup.Options?,
        token: String?,
        languages: String?
    ) {
        // active is compared with true, so a null flag counts as inactive.
        val vehicle = localData.getMqttConfig()
        val socketConn =
            if (vehicle != null && vehicle.active == true && !vehicle.host.isNullOrEmpty()) {
                MqttManager(getAppContext(), this)
            } else {
                PollingSocketConnection(this)
            }
        if (::connection.isInitialized) connection.disconnect()
        connection = socketConn
        // these options are built here, but the given options are passed on
        SocketSetup.Options().apply {
            transports = arrayOf("websocket", "polling")
            query =
                "platform=android-pax"
            forceNew = false
            multiplex = false
            timeout = -1
        }

        this.connection.connect(gson, url, path, options, token, languages)
    }

    /**
     * Runs when a transport opens. It clears the retry count, subscribes every handler in events,
     * then resumes the session, so the handlers are subscribed before the register request is
     * sent.
     */
    override fun onOpen(vararg args: Any) {
        Logger.log(tag, "onOpen")
        reInitTimes = 0
        registerHandlers()
        resumeSession()
    }

    /**
     * Signs in over the socket. It first records the listener, queries and remote source so that a
     * later resumeSession can retry them. With a non-null res it skips the register request and
     * goes straight to handleAuthor with that response. The outcome goes to the listener argument,
     * not to the field.
     */
    fun connectWithQueries(
        queries: JSONObject, listener: ConnectListener?,
        res: ConnectResponse?, dataSourceRemote: RemoteDataSource?
    ) {
        this.listener = listener
        pendingQueries = queries
        remoteApi = dataSourceRemote
        if (res != null) {
            this.signInResponse = res
        }
        // Without a response to reuse and without a connection there is nothing to send. The
        // queries stay pending, and onOpen sends them through resumeSession.
        if (res == null && !connected()) {
            return
        }
        // The location lookup is asynchronous, and the rest of the sign-in runs in its callback
        // whether or not a location was found.
        LocationProvider.getInstance(context).getLastLocation {

            // Stored as [longitude, latitude], longitude first, and the caller's JSONObject is
            // changed in place. With no last location the queries go out without geo.
            if (it != null) {
                queries.put("geo", JSONArray(arrayListOf(it.longitude, it.latitude)))
            }
            // A fresh scope is created per call with no parent job, so nothing here cancels the
            // sign-in if the caller goes away.
            val task = CoroutineScope(Dispatchers.IO)
            task.launch {
                try {
                    var ret = res
                    if (ret == null) {
                        // Only a missing res triggers the register request, and its reply is not
                        // cached in signInResponse.
                        val resp = networkBoundResource {
                            sendPush<ConnectResponse>(
                                "register",
                                queries,
                                ConnectResponse::class.java
                            )
                        }
                        if (resp != null) {
                            ret = resp
                        }
                    }
                    if (ret != null) {
                        // These are cleared before handleAuthor, so a later resumeSession falls
                        // back to the stored login queries rather than replaying these.
                        this@ApiClient.pendingQueries = null
                        this@ApiClient.listener = null
                        handleAuthor(queries, ret!!, listener)
                    } else {
                        // With no response, auto reconnect is switched on and the listener gets an
                        // empty ConnectResponse, which notifyConnectResult handles according to
                        // its returnCode.
                        setAutoReconnect(true)
                        notifyConnectResult(listener, ConnectResponse())
                    }
                } catch (e: Throwable) {
                    Logger.logEvent(
                        "QupSockImpl",
                        "register",
                        e
                    )
                    // Any exception from register or from handleAuthor ends the same way as a
                    // missing response, after it is logged as a register event.
                    setAutoReconnect(true)
                    notifyConnectResult(listener, ConnectResponse())
                }
            }
        }
    }

    /**
     * Resumes sign-in after an open or reopen. Pending queries take priority over stored login
     * queries and are cleared first, so this path sends them at most once. With neither available
     * there is no sign-in attempt. The cached signInResponse and the current listener are passed
     * along.
     */
    private fun resumeSession() {
        var queries = pendingQueries
        pendingQueries = null
        if (queries == null) {
            // fall back to the stored login queries
            val userInfo = localData.getUserInfo()
            queries = userInfo?.getUserLogin(context)
        }
        if (queries != null) connectWithQueries(
            queries,
            listener,
            signInResponse,
            remoteApi
        )
    }

    /**
     * Schedules one reconnect attempt. It returns without acting while a connection is in progress
     * or when no user id is stored, so a signed-out app does not retry.
     */
    private fun checkConnection() {
        if (status == SocketStatus.CONNECTING) return
        if (!localData.hasUserId()) return
        reInitTimes += 1
        //reconnect in background
        val task = CoroutineScope(Dispatchers.IO)
        task.launch {
            // The delay grows linearly with reInitTimes, which resets when a connection opens: the
            // 1st request waits 5 s, the 3rd waits 15 s. The multiplication is done in Long, so it
            // cannot overflow Int.
            delay(5_000 * reInitTimes.toLong())
            // Stored login queries are read after the delay. If none exist by then, there is
            // neither a log entry nor a reconnect.
            val userInfo = localData.getUserInfo()?.getUserLogin(context)
            userInfo?.let {
                val info = JSONObject().put("TimesInit", reInitTimes)
                // Logs the attempt number under SocketReInit, together with the status fields that
                // emitLog adds.
                emitLog("SocketReInit", info)
                val vehicle = localData.getMqttConfig()
                // Arguments map by position: the stored server as url, clientId as path, host as
                // token, and topic as languages, as the first connect (connectMqtt) gives them.
                connect(
                    gson,
                    localData.getServer(),
                    vehicle?.clientId,
                    SocketSetup.Options(),
                    vehicle?.host,
                    vehicle?.topic
                )
                // Runs right after connect. If no signInResponse is cached and the new transport
                // is not connected yet, this only stores the queries, and onOpen sends them later
                // through resumeSession.
                connectWithQueries(it, listener, signInResponse, remoteApi)
            }
        }
    }

    override fun disconnect() {
        if (::connection.isInitialized) connection.disconnect()
    }

    /**
     * Sends one analytics event built from a copy of info, so the caller's object is not changed.
     * The copy gets the connection status, socket id and user identity added.
     */
    private fun emitLog(event: String, info: JSONObject) {
        info.let { data ->
            val extra = JSONObject(data.toString())
            extra.put(
                "status",
                connected()
            )
            // id() reads the connection without an isInitialized check, so this needs connect to
            // have run.
            extra.put("socketId", id())
            // If reading the identity or email throws, the fields added so far stay and the event
            // is still logged.
            try {
                val info = localData.getUserIdentity()
                extra.put("fleetId", info["fleetId"])
                extra.put("userId", info["userId"])
                extra.put(
                    "phone",
                    localData.getUserEmail()
                )
            } catch (e: Throwable) {
            }
            Logger.logEvent(tag, event, extra)
        }
    }

    /**
     * Logs transport traffic except the f3 and f4 actions. Sent and timed-out messages go under
     * body, and every other type goes under response.
     */
    override fun onTraffic(type: TrafficType, action: String, info: Any?) {
        val ignore = arrayOf("f4", "f3")
        if (!ignore.contains(action)) {
            val key: String = when (type) {
                TrafficType.SENT -> "body"
                TrafficType.TIMEOUT -> "body"
                else -> "response"
            }
            val extra = JSONObject()
            // For JSON payloads, the request id and rpTime are lifted to the top level of the log
            // entry. The body is a copy with sensitive root fields removed, so the original info
            // is left as is.
            if (info is JSONObject) {
                if (info.has("x-request-id")) extra.put(
                    "x-request-id",
                    info.get("x-request-id")
                )
                if (info.has("rpTime")) extra.put("rpTime", info.get("rpTime"))
                val jsonObject = JSONObject(info.toString())
                stripSensitiveFields(jsonObject)
                extra.put(key, jsonObject)
            } else {
                // Any non-JSONObject payload is wrapped in a one-element JSONArray.
                extra.put(key, JSONArray().put(info))
            }
            extra.put("type", type.toString())
            emitLog(action, extra)
        }
    }

    /**
     * Removes the listed keys from the root of json in place and returns the same object, because
     * org.json's put with a null value deletes the key. Nested objects are not searched, so
     * {"card":{"cvv":1}} keeps its cvv. For example, {"password":"x","a":1} becomes {"a":1}.
     */
    fun stripSensitiveFields(json: JSONObject): JSONObject {
        val sensitiveRoots = arrayOf(
            "verificationDocument",
            "dataObjEncode",
            "cardNumber",
            "cvv",
            "expiredDate",
            "password"
        )
        sensitiveRoots.forEach { key -> if (json.has(key)) json.put(key, null) }
        return json
    }

    /**
     * Logs an error event named e. A Throwable stack becomes its printed stack trace, a String is
     * used as is, and anything else gives null. Because org.json drops null puts, a null message
     * or stack leaves its key out of the entry.
     */
    override fun logError(e: String, message: String?, stack: Any?) {
        val stackStr: String? = when (stack) {
            is Throwable -> Log.getStackTraceString(stack)
            is String -> stack
            else -> null
        }
        val extra = JSONObject()
        extra.put("error", message)
        extra.put("stacktrace", stackStr)
        emitLog(e, extra)
    }

    override fun unsubscribe(event: String?) {
        if (::connection.isInitialized) connection.unsubscribe(event)
    }

    /**
     * Has no isInitialized check, so reading connection before the first connect throws
     * UninitializedPropertyAccessException.
     */
    override fun setReconnection(token: String?, reconnect: Boolean) {
        connection.setReconnection(token, reconnect)
    }

    /**
     * A failure ends a waiting sign-in only when times is above 0 and a listener is set. In that
     * case, on the main thread, the listener gets an empty ConnectResponse and both the listener
     * and the pending queries are cleared, so resumeSession will not replay them. The error event
     * is posted on every call.
     */
    override fun onError(error: Exception?, times: Int) {
        if (times > 0 && listener != null) {
            CoroutineScope(Dispatchers.Main).launch {
                notifyConnectResult(listener, ConnectResponse())
                listener = null
                pendingQueries = null
            }
        }
        bus.post(SocketEvent("error"))
    }

    /**
     * The transport's reconnect request goes through checkConnection, which adds the growing delay
     * and signs in again.
     */
    override fun onReconnectRequest() {
        checkConnection()
    }

    override fun onReconnecting(times: Any?) {
        bus.post(SocketEvent("reconnecting"))
    }

    override fun <T> subscribe(
        action: String,
        listener: ActionListener,
        returnType: Type
    ) {
        if (::connection.isInitialized) connection.subscribe<T>(action, listener, returnType)
    }

    override fun setAuthenticated(authenticated: Boolean) {
        if (::connection.isInitialized) connection.setAuthenticated(authenticated)
    }

    override fun setAutoReconnect(reconnect: Boolean) {
        if (::connection.isInitialized) connection.setAutoReconnect(reconnect)
    }

    /**
     * Returns false before the first connect instead of throwing.
     */
    override fun connected(): Boolean {
        return ::connection.isInitialized && connection.connected()
    }


    override val status: SocketStatus get() {
        return if (::connection.isInitialized) connection.status else SocketStatus.NOT_CONNECTED
    }

    /**
     * Shares the precondition of setReconnection: connect must have run first.
     */
    override fun id(): String {
        return connection.id()
    }

    /**
     * This method and the request methods below pass straight to the current transport with no
     * isInitialized check, so they need connect to have run. The reply is decoded as returnType.
     */
    override suspend fun <S> sendRequest(
        url: String?,
        data: Any?,
        returnType: Type?
    ): S {
        return connection.sendRequest(url, data, returnType)
    }

    override suspend fun <S> request(
        route: String?,
        data: Any?,
        returnType: Type?
    ): S {
        return connection.request(route, data, returnType)
    }

    /**
     * Typed shortcut over emitRequest that decodes the reply as ChatMessage.
     */
    suspend fun fetch(
        route: String?,
        data: JSONObject?,
        type: Class<ChatMessage>?
    ): ChatMessage {
        return emitRequest(route, data, type)
    }

    override suspend fun <S> emitRequest(
        route: String?,
        body: Any?,
        returnType: Type?
    ): S {
        return connection.emitRequest(route, body, returnType)
    }

    override suspend fun <T> sendWithRetry(
        url: String?,
        data: Any?,
        returnType: Type?,
        refreshInit: Boolean
    ): T {
        return connection.sendWithRetry(url, data, returnType, refreshInit)
    }

    override suspend fun <S> sendPush(
        route: String?,
        data: Any?,
        returnType: Type?
    ): S {
        return connection.sendPush(route, data, returnType)
    }

    override suspend fun <S> sendNotify(
        route: String?,
        data: Any?,
        returnType: Type?
    ): S {
        return connection.sendNotify(route, data, returnType)
    }

    /**
     * Sends resetPhoneNumber with emitRequest and decodes the reply as a TokenResponse.
     */
    suspend fun resetPhoneNumber(queries: JSONObject): TokenResponse {
        return emitRequest("resetPhoneNumber", queries, TokenResponse::class.java)
    }

    /**
     * A reopened transport repeats the sign-in through resumeSession. Unlike onOpen, it keeps
     * reInitTimes and does not subscribe the handlers again.
     */
    override fun onReopen(vararg args: Any) {
        Logger.log(tag, "reOpen")
        resumeSession()
    }

    override fun onClose() {
    }

    /**
     * Acknowledges a pushed event by id in a new IO scope, with refreshInit set to false. Many
     * handlers below call it first.
     */
    fun ack(id: String?) {
        CoroutineScope(Dispatchers.IO).launchTask({
            sendWithRetry<Any>("ack", id, Any::class.java, false)
        })
    }

    /**
     * Replaces the stored bookings with the remote list fetched with the arguments 1 and 40, then
     * posts each booking. A null response leaves both the stored list and the bus untouched.
     */
    private suspend fun getAllBooking() {
        val response = networkBoundResource {
            return@networkBoundResource remoteApi?.getListBookings(1, 40)
        }
        // The store is cleared and then saved, so bookings missing from the new list are removed
        // from the store.
        response?.let { allBooks ->
            localData.clearBooks()
            localData.saveBooks(allBooks)
            handleBookingList(allBooks)
        }
    }

    /**
     * Posts one BookUpdateEvent per booking in list order. An exception ends the loop and is
     * swallowed, so the remaining bookings are not posted.
     */
    private fun handleBookingList(books: List<Booking>) {
        try {
            books.forEach { booking ->
                bus.post(BookUpdateEvent(booking))
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Finishes a sign-in from its ConnectResponse. On returnCode 1 it marks the transport
     * authenticated, fills the response info from the sent queries, saves the image and map urls,
     * and refreshes the user profile when needed. It then updates the location mode and language,
     * reloads bookings, starts the background service, posts the reconnect event and joins the
     * fleet inbox topic. Any other code goes to notifyConnectResult.
     */
    private suspend fun handleAuthor(
        queries: JSONObject, res: ConnectResponse,
        listener: ConnectListener?
    ) {

        if (res.returnCode == 1) {
            setAuthenticated(true)
            // info and imagesUrl are asserted non-null here. A success response without them
            // throws, and connectWithQueries catches that as a failed sign-in.
            val resInfo = res.info!!
            // Values the client sent take priority over the server's. The device token, the ime
            // key as imei, the social provider and the phone country and number are copied from
            // queries into resInfo.
            if (queries.has("deviceToken")) resInfo.deviceToken = queries.getString("deviceToken")
            if (queries.has("ime")) resInfo.imei = queries.getString("ime")
            if (queries.has("social")) resInfo.provider =
                queries.getJSONObject("social").getString("provider")
            if (queries.has("phone")) {
                val phoneInfo = queries.getJSONObject("phone")
                if (phoneInfo.has("country"))
                    resInfo.countryCode = phoneInfo.getString("country")
                if (phoneInfo.has("number"))
                    resInfo.phoneNumber = phoneInfo.getString("number")
            }
            val rvsSetting: TripState? = res.rvsSetting
            val tripState = localData.getTripState()
            //save Image url
            localData.saveImageUrl(res.imagesUrl!!, res.tokenMapProvider, res.trackUrl, res.mapUrl)
            // A profile refresh is needed when no trip state is stored, when isChanged reports a
            // difference from rvsSetting, or when the default locale's language differs from the
            // string getPassword returns, with null counting as empty. For example, a matching
            // trip state with locale language en and a stored value vi gives true.
            var shouldUpdate =
                (tripState == null) || (tripState.isChanged(rvsSetting)) || (Locale.getDefault().language != (localData.getPassword() ?: ""))

            if (shouldUpdate) {
                // From here on, shouldUpdate means that a user id is stored. It only decides the
                // fallback when the profile fetch returns nothing.
                shouldUpdate = localData.hasUserId()
                // Replaces the stored user info, before the profile fetch, with a new object
                // holding only these fields from resInfo.
                localData.saveUserInfo(UserInfo().also { userInfo ->
                    userInfo.phoneFormat = resInfo.phoneFormat
                    userInfo.imei = resInfo.imei
                    userInfo.deviceToken = resInfo.deviceToken
                    userInfo.fleetId = resInfo.fleetId
                    userInfo.provider = resInfo.provider
                    userInfo.socialUserId = resInfo.social?.userId
                })
                // The request carries two fixed parameters, rv and platform, converted to a map.
                val response = networkBoundResource {
                    val params = JSONObject().apply {
                        put("rv", "4.6.5802")
                        put("platform", "android")
                    }.toHashMap()
                    return@networkBoundResource remoteApi?.getUserInfo(params)
                }
                // case 1: profile loaded
                if (response != null) {
                    // The fetched profile gets the ids, device data and provider from resInfo.
                    // phoneFormat is copied only when provider is null or empty; otherwise the
                    // profile keeps its own value.
                    response.userId = resInfo.userId
                    response.deviceToken = resInfo.deviceToken
                    response.fleetId = resInfo.fleetId
                    if (resInfo.provider.isNullOrEmpty()) {
                        response.phoneFormat = resInfo.phoneFormat
                    }
                    response.imei = resInfo.imei
                    response.voipAccount = resInfo.voipAccount
                    response.provider = resInfo.provider
                    response.socialUserId = resInfo.social?.userId
                    localData.saveFleetInfoAndUser(response)
                    // the fleet's referral programme (its settings as the fleet info carries them)
                    response.fleetInfo?.referral?.let { localData.setRideResponse(Gson().fromJson(it, ReferralResponse::class.java)) }
                    localData.setReferral(response.referral)
                    localData.setReferralCode(response.referralHistory)
                    localData.setAccountSettings(response.smsMarketing)
                    // The trip state is saved only after a profile was loaded, so a failed fetch
                    // keeps the refresh condition true for the next sign-in.
                    localData.saveTripState(rvsSetting)
                }
                // case 2: no profile and not registered yet
                else if (!shouldUpdate) {
                    notifyConnectResult(listener, ConnectResponse())
                    return
                }
            }

            // Update location mode when it differs
            val currentLocationMode = localData.getLocationMode()
            // A null locationMode from the server is always written, which clears the stored mode.
            // Any other value is written only when it differs.
            if (resInfo.locationMode == null || currentLocationMode != resInfo.locationMode) {
                localData.setLocationMode(resInfo.locationMode)
            }
            if (!resInfo.language.isNullOrEmpty()) localData.setLanguage(resInfo.language!!)
            // Reload all bookings
            getAllBooking()
            // The service start and the bus posts run on the main thread. A failure to start the
            // service is ignored, so the events still go out.
            withContext(Dispatchers.Main) {
                try {
                    val qUpService = Intent(context, QUpService::class.java)
                    context.startService(qUpService)
                } catch (e: Throwable) {
                }
                bus.post(
                    SocketEvent(
                        event = "reconnect"
                    )
                )
                // Only emit result when there is a listener
                if (listener != null) {
                    bus.post(res)
                }
            }

            // Subscribes to the fleet's inbox topic, named by appending _inbox_p to fleetId. Both
            // completion callbacks are empty, so the outcome is not acted on.
            FirebaseMessaging.getInstance()
                .subscribeToTopic(resInfo.fleetId.plus("_inbox_p"))
                .addOnCompleteListener {
                }
                .addOnFailureListener { e ->
                }
        } else {
            notifyConnectResult(listener, res)
        }
    }

    /**
     * Acts on a sign-in code and then reports it. Code 0 posts an error and, when a user id is
     * stored, is changed to 1 on the same object, so the posts below carry 1. Codes 3, 17 and 19
     * log out a stored user, and code 14 disconnects and saves fields from info. For example, code
     * 0 with a stored user gives an error event, then a reconnect event with errorCode 1.
     */
    private fun notifyConnectResult(listener: ConnectListener?, res: ConnectResponse) {
        when (res.returnCode) {
            0 -> {
                bus.post(SocketEvent("error"))
                if (localData.hasUserId()) {
                    res.returnCode = 1
                }
            }

            3, 17, 19 -> {
                if (localData.hasUserId()) localData.logout(
                    context
                )
            }

            14 -> {
                disconnect()
                // Picks dispatchv2 or dispatch according to FeatureFlags.SOCKET_V2. A null info
                // saves nothing.
                res.info?.let { info ->
                    localData.saveCredentials(
                        if (FeatureFlags.SOCKET_V2) info.dispatchv2 else info.dispatch,
                        info.map,
                        info.report,
                        info.driver_signup,
                        info.serverMenu
                    )
                }
            }

        }
        // The ConnectResponse itself goes on the bus only when a listener was given.
        if (listener != null) {
            bus.post(res)
        }
        // Always emit the reconnect event with the return code
        bus.post(
            SocketEvent(
                event = "reconnect",
                errorCode = res.returnCode,
                data = res
            )
        )
    }

    fun getNotificationBus() = bus

    /**
     * Returns the BaseApplication's own app context when the injected context is a BaseApplication
     * and that value is not null; otherwise it returns the injected context. New transports and
     * handleDoAnything use it.
     */
    fun getAppContext(): Context {
        var appContext = context
        if (context is BaseApplication) {
            val applicationContext = (context as BaseApplication).getAppContext()
            if (applicationContext != null) appContext = applicationContext
        }
        return appContext
    }

    /**
     * Logs out, disconnects and posts deletedAccount. It is reached from a deleted kick-out whose
     * deleter was not the passenger.
     */
    private fun handleDeletedAccount() {
        localData.logout(context)
        disconnect()
        bus.post(
            SocketEvent(
                event = "deletedAccount"
            )
        )
    }

    private fun handleDoAnything(ec: DoAnyThingResponse) {
        localData.logout(getAppContext())
        disconnect()
        bus.post(
            SocketEvent(
                event = "doAnything", data = ec.msg
            )
        )
    }


    /**
     * Only kickOut actions are handled; any other action is ignored. A deleted code whose
     * deletedBy is not passenger, ignoring case, goes to handleDeletedAccount. A passenger
     * deletion or any other kick-out code goes to handleDoAnything, which carries the server
     * message.
     */
    private val onDoAnything =
        ActionListener { os ->
            val ec = os[0] as DoAnyThingResponse
            if ("kickOut" == ec.action) {
                if (ec.code == "deleted") {
                    if (!ec.deletedBy.equals("passenger", ignoreCase = true)) {
                        handleDeletedAccount()
                    } else {
                        handleDoAnything(ec)
                    }
                } else {
                    handleDoAnything(ec)
                }
            }
        }

    /**
     * Each handler takes its payload from os[0], cast to the type listed for the event in
     * eventTypes. A payload of another type throws ClassCastException inside the handler.
     */
    private val onBook =
        ActionListener { os ->
            val rb = os[0] as BookNewResponse
            // The ack is launched first and runs asynchronously, so it is already on its way even
            // if the notification step then throws.
            ack(rb.id)
            val data = rb.info
            BookingNotificationHandler.INSTANCE.notifyBookAccepted(
                data,
                localData,
                notification,
                context
            )
        }

    private val onNoShow =
        ActionListener { os ->
            val tb = os[0] as BookNowShowResponse
            ack(tb.id)
            BookingNotificationHandler.INSTANCE.notifyNoShow(
                tb,
                localData,
                notification,
                context
            )
        }

    private val onIncident =
        ActionListener { os ->
            val pb = os[0] as BookIncidentResponse
            ack(pb.id)
            BookingNotificationHandler.INSTANCE.notifyIncident(
                pb,
                localData,
                notification,
                context
            )
        }

    private val onInbox =
        ActionListener { os ->
            val q = os[0] as InboxItem
            ack(q._id)
            BookingNotificationHandler.INSTANCE.notifyInboxMessage(
                q,
                localData,
                notification,
                context
            )
        }

    private val onF3 =
        ActionListener { os ->
            val c = os[0] as UpdateLocationEvent
            // Location updates are only forwarded on the bus, and onTraffic also leaves f3 out of
            // the logs.
            getNotificationBus().also { it.post(c) }
        }

    private val onForceUpdate =
        ActionListener { os ->
            val pc = os[0] as ForceUpdate
            handleForceUpdate(pc)
        }

    /**
     * Posts a reconnect event with errorCode 7 when isNewerVersion finds minRevSupport newer than
     * the revision string hard-coded here. A null minRevSupport or any other exception is
     * swallowed, and nothing is posted.
     */
    private fun handleForceUpdate(pc: ForceUpdate) {
        try {
            if (FormatUtils.isNewerVersion(pc.minRevSupport!!, "4.6.5802"))
                getNotificationBus().also {
                    it.post(
                        SocketEvent(
                            event = "reconnect",
                            errorCode = 7,
                            data = pc
                        )
                    )
                }
        } catch (e: Throwable) {
        }

    }

    private val onGetTokenMapProvider =
        ActionListener { os ->
            val pe = os[0] as TokenMapResponse
            // Only a returnCode of 1 saves the provider token, which must then be non-null.
            if (pe.returnCode == 1) {
                localData.saveTokenMapProvider(
                    pe.tokenMapProvider!!
                )
            }
        }

    private val onRequestChangePaymentM =
        ActionListener { os ->
            val je = os[0] as RequestChangeMethodResponse
            ack(je.id)
            BookingNotificationHandler.INSTANCE.notifyPaymentFailed(
                je,
                localData,
                notification,
                context,
                false
            )
        }

    /**
     * Ignores the payload and calls unsubscribe for sos.
     */
    private val onSOS =
        ActionListener {
            unsubscribe("sos")
        }

    /**
     * Registered under duplicatedAccount. It logs out with the injected context, disconnects and
     * posts a duplicatedAccount event.
     */
    private val onDeletedAccount =
        ActionListener {
            localData.logout(context)
            disconnect()
            bus.post(
                SocketEvent(
                    event = "duplicatedAccount"
                )
            )
        }

    private val onChat =
        ActionListener { os ->
            val kd = os[0] as MessageReceive
            ack(kd.id)
            BookingNotificationHandler.INSTANCE.notifyChatMessage(
                kd,
                localData,
                notification,
                context
            )
        }


    private var onMatchedBooking =
        ActionListener { os ->
            val qb = os[0] as BookMatchedResponse
            ack(qb.id)
            BookingNotificationHandler.INSTANCE.notifyRideSharingMatched(
                qb,
                localData,
                notification,
                context
            )
        }

    private val onTopupSuccessful =
        ActionListener { os ->
            val se = os[0] as TopUpTnGResponse
            ack(se.id)
            BookingNotificationHandler.INSTANCE.notifyTopUpResult(
                se,
                notification,
                context
            )
        }

    /**
     * Maps each event name to its handler. The map is a LinkedHashMap, so registerHandlers
     * subscribes the events in this order. Every key also needs an entry in eventTypes.
     */
    private var events: HashMap<String, ActionListener> = linkedMapOf(
        "cancel" to ActionListener { os ->
            val ab = os[0] as BookCancelResponse
            ack(ab.id)
            BookingNotificationHandler.INSTANCE.notifyBookingCanceled(
                ab,
                localData,
                notification, context
            )
        },
        "cancelResult" to ActionListener { os ->
            val wa = os[0] as BookCancelResponse
            // Only a successful cancel result removes the stored booking and its calendar
            // reminder. It then posts the response and a stub Booking that holds just the id and
            // updateStatus -1.
            if (wa.returnCode == 1) {
                localData.removeBook(
                    wa.bookId
                )
                BookingNotificationHandler.INSTANCE.removeCalendarReminder(context, wa.bookId)
                val booking = Booking()
                booking.bookId =
                    wa.bookId
                booking.updateStatus =
                    -1
                getNotificationBus().also {
                    it.post(
                        wa
                    )
                }
                getNotificationBus().also {
                    it.post(
                        BookUpdateEvent(booking)
                    )
                }
                unsubscribe(null)
            }
        },
        "noDriver" to ActionListener { os ->
            val sb = os[0] as BookNoDriverResponse
            ack(sb.id)
            BookingNotificationHandler.INSTANCE.notifyTryDispatch(
                sb,
                localData,
                notification, context
            )
        },
        "stoppedDispatch" to ActionListener { os ->
            val vb = os[0] as BookStopDispatchResponse
            ack(vb.id)
            BookingNotificationHandler.INSTANCE.notifyDispatchStopped(
                vb,
                localData,
                notification, context
            )
        },
        "dispatchTimeout" to ActionListener { os ->

            val eb = os[0] as BookDispatchTimeOutResponse
            ack(eb.id)
            BookingNotificationHandler.INSTANCE.notifyDispatchTimeout(
                eb,
                localData,
                notification, context
            )
        },
        "ccAssigned" to ActionListener { os ->
            val fb = os[0] as BookDriverAcceptResponse
            ack(fb.id)
            BookingNotificationHandler.INSTANCE.notifyDriverAccepted(
                true, fb,
                localData,
                notification, context
            )
        },
        "accept" to ActionListener { os ->
            val fb = os[0] as BookDriverAcceptResponse
            ack(fb.id)
            BookingNotificationHandler.INSTANCE.notifyDriverAccepted(
                false, fb,
                localData,
                notification, context
            )
        },
        "confirmed" to ActionListener { os ->
            val fb = os[0] as BookDriverAcceptResponse
            ack(fb.id)
            BookingNotificationHandler.INSTANCE.notifyDriverAccepted(
                false, fb,
                localData,
                notification, context
            )
        },
        "startedTrip" to ActionListener { os ->
            val ub = os[0] as PlaceholderProvider
            ack(ub.id)
            BookingNotificationHandler.INSTANCE.notifyDriverStartedTrip(
                ub,
                localData,
                notification, context
            )
        },
        "arrive" to ActionListener { os ->
            val jb = os[0] as BookDriverArrivedResponse
            ack(jb.id)
            BookingNotificationHandler.INSTANCE.notifyDriverArrived(
                jb,
                localData, notification,
                context
            )
        },
        "pickup" to ActionListener { os ->
            val bookId = os[0] as String
            // The pickup payload is the booking id itself. An unknown id leads to no change and no
            // notification.
            val w = localData.getBook(bookId)
            handlePickupStatus(w)
        },
        "drop" to ActionListener { os ->
            val nb = os[0] as BookDropOffResponse
            handleDropOff(nb)
        },
        "point_pickup" to ActionListener { os ->
            val jb = os[0] as BookDriverArrivedResponse

            handlePickupPoint(jb)
        },
        "editBooking" to ActionListener { os ->
            val xb = os[0] as BookUpdateResponse
            ack(xb.id)
            BookingNotificationHandler.INSTANCE.notifyBookingEdited(
                xb,
                localData,
                notification, context
            )
        },
        "updateBooking" to ActionListener { os ->
            val xb = os[0] as BookUpdateResponse
            ack(xb.id)
            BookingNotificationHandler.INSTANCE.notifyBookingEdited(
                xb,
                localData,
                notification,
                context
            )
        },
        "complete" to ActionListener { os ->
            val bb = os[0] as BookCompletedResponse
            ack(bb.id)
            BookingNotificationHandler.INSTANCE.notifyBookingCompleted(
                bb,
                localData,
                notification, context, false
            )
        },
        "updateBDestination" to ActionListener { os ->
            val wb = os[0] as BookUpDestinationResponse
            // Destination edits map to applyDestinationEdit types: 1 here, 2 for the extra
            // destination and 3 for updateDestinationMD. A null destination is ignored.
            wb.destination
                ?.let { applyDestinationEdit(wb.bookId, it, 1) }
        },
        "updateBExtraDestination" to ActionListener { os ->
            val wb = os[0] as BookUpDestinationResponse
            // Only the first extra destination is used, and an empty list changes nothing.
            wb.extraDestination?.let { destinations ->
                if (destinations.isNotEmpty()) applyDestinationEdit(
                    wb.bookId,
                    destinations[0],
                    2
                )
            }
        },
        "updateDestinationMD" to ActionListener { os ->
            val wb = os[0] as BookUpDestinationResponse
            wb.destination
                ?.let { applyDestinationEdit(wb.bookId, it, 3) }
        },
        "duplicatedAccount" to onDeletedAccount,
        "doAnything" to onDoAnything,
        "nb" to onBook,
        "noShow" to onNoShow,
        "incident" to onIncident,
        "newInbox" to onInbox,
        "f3" to onF3,
        "forceUpdate" to onForceUpdate,
        "getTokenMapProvider" to onGetTokenMapProvider,
        "request_change_payment_method" to onRequestChangePaymentM,
        "sos" to onSOS,
        "chat" to onChat,
        "matched_booking" to onMatchedBooking,
        "topupSuccessful" to onTopupSuccessful,
        "driverTopUpForPaxByWallet" to ActionListener { os ->
            val gc = os[0] as DriverTopUpForPaxModel
            ack(gc.id)
            BookingNotificationHandler.INSTANCE.notifyDriverTopUpForPax(
                gc
                , notification, context
            )
        },
        "preauth_result" to ActionListener { os ->
            val ie = os[0] as RequestBookResponse
            // Result events like this one go to the bus as the raw response, while
            // chargeIntercityBooking_result below is wrapped in a RequestBookEvent.
            getNotificationBus().also { it.post(ie) }
        },
        "tip_result" to ActionListener { os ->
            val de = os[0] as RatingResponse
            getNotificationBus().also { it.post(de) }
        },
        "pay_outstanding_result" to ActionListener { os ->
            val td = os[0] as PayOutStandingResponse
            getNotificationBus().also { it.post(td) }
        },
        "payByWallet" to ActionListener { os ->
            val wd = os[0] as PayTnGModel
            ack(wd.id)
            // response is asserted non-null, so a payload without it throws after the ack was
            // launched.
            BookingNotificationHandler.INSTANCE.notifyPayByTng(
                wd.response!!
                , notification, context,
                false
            )
        },
        "payOutstandingSuccessful" to ActionListener { os ->
            val ud = os[0] as PayOutStandingTnGResponse
            getNotificationBus().also { it.post(ud) }
        },
        "add_card_senangpay" to ActionListener { os ->
            val t = os[0] as AddCardSenangpayModel
            getNotificationBus().also { it.post(t) }
        },
        "chargeIntercityBooking_result" to ActionListener { os ->
            val ie = os[0] as RequestBookResponse
            getNotificationBus().also { it.post(RequestBookEvent(ie)) }
        },
        "arrivedSender" to ActionListener { os ->
            val kb = os[0] as BookDriverArrivedSenderResponse
            ack(kb.id)
            BookingNotificationHandler.INSTANCE.notifySenderArrived(
                kb,
                localData,
                notification, context
            )
        },
        "arrivedBuyer" to ActionListener { os ->
            val gb = os[0] as BookDriverArrivedBuyerResponse
            ack(gb.id)
            BookingNotificationHandler.INSTANCE.notifyBuyerArrived(
                gb,
                localData,
                notification, context
            )
        },
        "arrivedMerchant" to ActionListener { os ->
            val hb = os[0] as BookDriverArrivedMerchantResponse
            ack(hb.id)
            BookingNotificationHandler.INSTANCE.notifyMerchantArrived(
                hb,
                localData,
                notification, context
            )
        },
        "arrivedRecipient" to ActionListener { os ->
            val ib = os[0] as BookDriverArrivedRecipientResponse
            ack(ib.id)
            BookingNotificationHandler.INSTANCE.notifyRecipientArrived(
                ib,
                localData,
                notification, context
            )
        },
        "collectedGoods" to ActionListener { os ->
            val lb = os[0] as BookDriverCollectGoodsResponse
            ack(lb.id)
            BookingNotificationHandler.INSTANCE.notifyGoodsCollected(
                lb,
                localData,
                notification, context
            )
        },
        "collectedCash" to ActionListener { os ->
            val mb = os[0] as BookDriverCollectedCashResponse
            ack(mb.id)
            BookingNotificationHandler.INSTANCE.notifyCashCollected(
                mb,
                localData,
                notification, context
            )
        },
        "delivered" to ActionListener { os ->
            val cb = os[0] as BookDeliveredResponse
            ack(cb.id)
            BookingNotificationHandler.INSTANCE.notifyOrderDelivered(
                cb,
                localData,
                notification, context
            )
        },
        "acceptedByAnother" to ActionListener { os ->
            val za = os[0] as AnotherAcceptEvent
            ack(za.id)
            BookingNotificationHandler.INSTANCE.notifyAnotherDriverAccepted(
                za, localData,
                notification, context
            )
        },
        "canceledTrip" to ActionListener { os ->
            val ye = os[0] as TripCancelResponse
            ack(ye.id)
            BookingNotificationHandler.INSTANCE.notifyIntercityCanceled(
                ye,
                localData,
                notification, context
            )
        },
        "updateRemainingAmount" to ActionListener { os ->
            val f1 = os[0] as BookDetailData
            ack(f1.id)
            BookingNotificationHandler.INSTANCE.notifyRemainingAmount(
                f1, localData,
                notification, context
            )
        },

        "movedToMarketplace" to ActionListener { os ->
            val ld = os[0] as MoveToMarketResponse
            ack(ld.id)
            BookingNotificationHandler.INSTANCE.notifyMarketplaceMove(
                ld, localData,
                notification, context
            )
        },
        "updatedBalance" to ActionListener { os ->
            val df = os[0] as UpdatedBalanceResponse
            ack(df.id)
            BookingNotificationHandler.INSTANCE.notifyWalletBalance(
                df, notification,
                context
            )
        },
        "merchantAccepted" to ActionListener { os ->
            val id = os[0] as MerchantAcceptResponse
            ack(id.id)
            BookingNotificationHandler.INSTANCE.notifyMerchantAccepted(
                id, localData,
                notification, context
            )
        },
        "merchantDenied" to ActionListener { os ->
            val jd = os[0] as MerchantDenyResponse
            ack(jd.id)
            BookingNotificationHandler.INSTANCE.notifyMerchantRejected(
                jd, localData,
                notification, context
            )
        },
        "popup" to ActionListener { os ->
            val ft = os[0] as PopUpModel
            ack(ft.id)
            BookingNotificationHandler.INSTANCE.notifyRawResponse(
                ft, notification,
                context
            )
        },
        "paymentFailed" to ActionListener {
            // The payload is ignored, and a PaymentEvent with true and NOTIFY is posted.
            getNotificationBus().also { it.post(PaymentEvent(true, PaymentEvent.Action.NOTIFY)) }
        },
    )

    // payload type of each socket event
    private val eventTypes: Map<String, Type> = mapOf(
        "cancel" to BookCancelResponse::class.java,
        "cancelResult" to BookCancelResponse::class.java,
        "noDriver" to BookNoDriverResponse::class.java,
        "stoppedDispatch" to BookStopDispatchResponse::class.java,
        "dispatchTimeout" to BookDispatchTimeOutResponse::class.java,
        "ccAssigned" to BookDriverAcceptResponse::class.java,
        "accept" to BookDriverAcceptResponse::class.java,
        "confirmed" to BookDriverAcceptResponse::class.java,
        "startedTrip" to PlaceholderProvider::class.java,
        "arrive" to BookDriverArrivedResponse::class.java,
        "pickup" to String::class.java,
        "drop" to BookDropOffResponse::class.java,
        "point_pickup" to BookDriverArrivedResponse::class.java,
        "editBooking" to BookUpdateResponse::class.java,
        "updateBooking" to BookUpdateResponse::class.java,
        "complete" to BookCompletedResponse::class.java,
        "updateBDestination" to BookUpDestinationResponse::class.java,
        "updateBExtraDestination" to BookUpDestinationResponse::class.java,
        "updateDestinationMD" to BookUpDestinationResponse::class.java,
        "duplicatedAccount" to Any::class.java,
        "doAnything" to DoAnyThingResponse::class.java,
        "nb" to BookNewResponse::class.java,
        "noShow" to BookNowShowResponse::class.java,
        "incident" to BookIncidentResponse::class.java,
        "newInbox" to InboxItem::class.java,
        "f3" to UpdateLocationEvent::class.java,
        "forceUpdate" to ForceUpdate::class.java,
        "getTokenMapProvider" to TokenMapResponse::class.java,
        "request_change_payment_method" to RequestChangeMethodResponse::class.java,
        "sos" to Any::class.java,
        "chat" to MessageReceive::class.java,
        "matched_booking" to BookMatchedResponse::class.java,
        "topupSuccessful" to TopUpTnGResponse::class.java,
        "driverTopUpForPaxByWallet" to DriverTopUpForPaxModel::class.java,
        "preauth_result" to RequestBookResponse::class.java,
        "tip_result" to RatingResponse::class.java,
        "pay_outstanding_result" to PayOutStandingResponse::class.java,
        "payByWallet" to PayTnGModel::class.java,
        "payOutstandingSuccessful" to PayOutStandingTnGResponse::class.java,
        "add_card_senangpay" to AddCardSenangpayModel::class.java,
        "chargeIntercityBooking_result" to RequestBookResponse::class.java,
        "arrivedSender" to BookDriverArrivedSenderResponse::class.java,
        "arrivedBuyer" to BookDriverArrivedBuyerResponse::class.java,
        "arrivedMerchant" to BookDriverArrivedMerchantResponse::class.java,
        "arrivedRecipient" to BookDriverArrivedRecipientResponse::class.java,
        "collectedGoods" to BookDriverCollectGoodsResponse::class.java,
        "collectedCash" to BookDriverCollectedCashResponse::class.java,
        "delivered" to BookDeliveredResponse::class.java,
        "acceptedByAnother" to AnotherAcceptEvent::class.java,
        "canceledTrip" to TripCancelResponse::class.java,
        "updateRemainingAmount" to BookDetailData::class.java,
        "movedToMarketplace" to MoveToMarketResponse::class.java,
        "updatedBalance" to UpdatedBalanceResponse::class.java,
        "merchantAccepted" to MerchantAcceptResponse::class.java,
        "merchantDenied" to MerchantDenyResponse::class.java,
        "popup" to PopUpModel::class.java,
        "paymentFailed" to Any::class.java,
    )

    /**
     * Subscribes every events entry with its payload type. getValue throws NoSuchElementException
     * for a name missing from eventTypes, so an event added to events needs a type there too. It
     * runs on every onOpen against the new transport.
     */
    private fun registerHandlers() {
        events.forEach { (action, listener) ->
            subscribe<Any>(action, listener, eventTypes.getValue(action))
        }
    }


    /**
     * Applies a destination edit to a stored booking and shows an update notification. Type 2
     * replaces the extra destinations with a one-element list, and type 3 sets the main
     * destination with the dispatcher message. Any other value, which is 1 from the callers here,
     * sets the main destination with the driver message. An unknown bookId returns before anything
     * is stored.
     */
    private fun applyDestinationEdit(bookId: String?, dest: Location2, type: Int) {
        val w = localData.getBook(bookId) ?: return

        val status = when (type) {
            2 -> {
                val extra = listOf(dest)
                localData.setBookLocations(bookId, extra)
                // The booking object is updated as well, so the object passed to the notification
                // carries the new value.
                w.extraDestinations = extra
                context.getString(com.gojo.customer.R.string.booking_edit_by_driver)
            }

            3 -> {
                localData.setBookDestination(bookId, dest)
                w.destination = dest
                context.getString(com.gojo.customer.R.string.booking_edit_by_dispatcher)
            }

            else -> {
                localData.setBookDestination(bookId, dest)
                w.destination = dest
                context.getString(com.gojo.customer.R.string.booking_edit_by_driver)
            }
        }
        notification.showBookUpdateNotification(w, status)
    }

    /**
     * Sets status 2, saves the booking and shows a notification. superHelper bookings get the
     * delivering message, and the others get the generic status-changed message with the pickup
     * label. A null booking is ignored.
     */
    private fun handlePickupStatus(w: Booking?) {
        if (w != null) {
            w.status = 2
            localData.updateBook(w)
            val print = if (!w.superHelper) context.getString(
                com.gojo.customer.R.string.ride_status_changed,
                context.getString(com.gojo.customer.R.string.status_pickup)
            ) else context.getString(com.gojo.customer.R.string.booking_status_changed_delivering)
            notification.showBookUpdateNotification(w, print)
        }
    }

    /**
     * Applies a drop-off. The booking id comes from info when info is present, and otherwise from
     * the top-level bookId.
     */
    private fun handleDropOff(nb: BookDropOffResponse) {
        val bookId: String? = if (nb.info != null) nb.info?.bookId else nb.bookId
        val w = localData.getBook(bookId)
        if (w != null) {
            // For chauffeur bookings, only the drop-off point with the matching order is marked
            // droppedOff. The booking reaches status 3 with the new destination only when
            // isLastPoint is true. Other bookings go to status 3 at once.
            if (w.isChauffeur) {
                var point: DoPoint? = null
                w.doPoints?.let { doPoints ->
                    for (doPoint in doPoints) {
                        if (doPoint.order == nb.info?.order) {
                            point = doPoint
                            break
                        }
                    }
                }
                // isLastPoint is evaluated before the matched point is marked and replaced, so it
                // sees the list as it was when the event arrived.
                val lastPoint = w.doPoints?.let { PointUtils.isLastPoint(it) } ?: false
                val droppedPoint = point
                if (droppedPoint != null) {
                    droppedPoint.status = "droppedOff"
                    w.doPoints?.let { PointUtils.replacePoint(it, droppedPoint) }
                }
                if (lastPoint) {
                    w.status = 3
                    w.destination = nb.destination
                }
                localData.updateBook(w)
            } else {
                // For non-chauffeur bookings, the destination is stored separately and also set on
                // the booking object before the booking is saved.
                localData.setBookDestination(bookId, nb.destination)
                w.destination = nb.destination
                w.status = 3
                localData.updateBook(w)
            }
            val print = context.getString(
                com.gojo.customer.R.string.ride_status_changed,
                context.getString(com.gojo.customer.R.string.status_drop_off)
            )
            // The notification is shown for every booking found, including a chauffeur drop-off
            // that left the status unchanged.
            notification.showDeliveryNotification(w, print, false)
        }
    }

    /**
     * Marks the pickup point whose order matches the event as engaged, then hands the booking to
     * handlePickupStatus, whose updateBook also saves the point change. A booking that is not
     * stored is ignored.
     */
    private fun handlePickupPoint(jb: BookDriverArrivedResponse) {
        val w = localData.getBook(jb.info?.bookId)
        if (w != null) {
            var point: DoPoint? = null
            // With no puPoints or no matching order, no point changes, but the booking still moves
            // to pickup status.
            w.puPoints?.let { puPoints ->
                for (p in puPoints) {
                    if (p.order == jb.info?.order) {
                        point = p
                        break
                    }
                }
            }
            val pickedPoint = point
            if (pickedPoint != null) {
                pickedPoint.status = "engaged"
                w.puPoints?.let { PointUtils.replacePoint(it, pickedPoint) }
            }
            handlePickupStatus(w)
        }
    }
}
