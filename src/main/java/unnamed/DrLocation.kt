package unnamed

/** The server's answer to one place found by the server's location search (socket "search3rdLocation"). */
class DrLocation {
    var address: String? = null
    var name: String? = null
    /** [longitude, latitude]. */
    var geo: DoubleArray? = null

    /** The place as the booking screens take it. */
    fun toLocation2(): Location2 = Location2().also {
        it.address = address
        it.name = name
        it.geo = geo
    }
}
