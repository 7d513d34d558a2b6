package unnamed

/**
 * The state of the live server connection, as ApiClient and RemoteDataSource ask it.
 */
enum class SocketStatus {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
