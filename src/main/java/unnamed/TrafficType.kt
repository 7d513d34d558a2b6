package unnamed

/**
 * What a logged piece of socket traffic was: a request sent, an answer or a pushed event received,
 * or a request that got no answer in time.
 */
enum class TrafficType {
    SENT,
    RECEIVED,
    TIMEOUT
}
