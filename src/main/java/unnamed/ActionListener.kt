package unnamed

/**
 * Handles one server-pushed event; os holds the payload decoded into the type the event was
 * subscribed with.
 */
fun interface ActionListener {
    fun call(os: Array<out Any?>)
}
