package unnamed

/** A route that could not be had: code 1 means the route provider's key no longer works (the route is loaded again). */
class RouteError(val code: Int, val message: String? = null)
