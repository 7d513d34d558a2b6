package unnamed

/**
 * What a SocketConnection reports back to its owner (ApiClient).
 */
interface SocketCallback {
    /** The first open of a connection. */
    fun onOpen(vararg args: Any)

    /** An open after the connection had been lost and came back. */
    fun onReopen(vararg args: Any)

    fun onClose()

    /** A connect attempt failed; times is how many attempts failed in a row. */
    fun onError(error: Exception?, times: Int)

    /** The connection is lost and reconnects on its own (auto reconnect is on). */
    fun onReconnecting(times: Any?)

    /** The connection is lost and does not reconnect on its own: the owner should connect again. */
    fun onReconnectRequest()

    fun onTraffic(type: TrafficType, action: String, info: Any?)

    fun logError(e: String, message: String?, stack: Any?)
}
