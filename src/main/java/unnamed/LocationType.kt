package unnamed

/** Where a place stands in a trip's list of places. */
enum class LocationType {
    PICKUP, STOP, DESTINATION
}
