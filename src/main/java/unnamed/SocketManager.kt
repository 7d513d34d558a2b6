package unnamed

import java.lang.reflect.Type

/**
 * The requests a data source sends over the server connection. Each one is an event name, a body
 * and the type the server's answer is decoded into.
 */
interface SocketManager {
    /** Sends the event with its body and waits for the server's answer. */
    suspend fun <S> emitRequest(route: String?, body: Any?, returnType: Type?): S

    /** Same as emitRequest. */
    suspend fun <S> request(route: String?, data: Any?, returnType: Type?): S = emitRequest(route, data, returnType)

    /** Same as emitRequest. */
    suspend fun <S> sendRequest(url: String?, data: Any?, returnType: Type?): S = emitRequest(url, data, returnType)

    /** Same as emitRequest. */
    suspend fun <S> sendNotify(route: String?, data: Any?, returnType: Type?): S = emitRequest(route, data, returnType)

    /** Same as emitRequest; used for the login ("register") and "refer_user". */
    suspend fun <S> sendPush(route: String?, data: Any?, returnType: Type?): S = emitRequest(route, data, returnType)

    fun connected(): Boolean

    val status: SocketStatus

    /** Keeps (reconnect true) or drops a subscription key that is sent again after a reconnect. */
    fun setReconnection(token: String?, reconnect: Boolean)
}
