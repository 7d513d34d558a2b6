package unnamed

/** The server's answer to an intercity route's detail or pricing (/api/v3/intercity/routes/<id>, route-pricing). */
class RouteDetailResponse {
    var route: IntercityRoute? = null
}
