package unnamed

/** The server's answer to the intercity zone at a location (/api/v3/intercity/getzonebygeo): the zone's name. */
class IntercityZone {
    var zoneName: String? = null
}
