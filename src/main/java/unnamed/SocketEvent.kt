package unnamed

/**
 * The socket's state posted on the bus: "reconnecting", "error", "reconnect" (with the server's
 * return code and answer), "duplicatedAccount", "deletedAccount", "doAnything" (with the message).
 */
class SocketEvent(val event: String, val errorCode: Int = 0, val data: Any? = null)
