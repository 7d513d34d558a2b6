package unnamed

/** A place found by reverse geocoding. */
class Location2Result(val searchDetail: Location2?) : GeoHelper()
