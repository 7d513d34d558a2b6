package unnamed

/** The server's answer to the distance between locations (/api/v2/distance/geoLocations). */
class GeoLocationsResponse
