package unnamed

/** What the map client's reverse geocoding gives: a place (Location2Result) or nothing found. */
sealed class GeoHelper {
    object NotFound : GeoHelper()
}
