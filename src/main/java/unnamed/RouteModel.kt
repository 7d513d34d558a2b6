package unnamed

/** A route as RouteFilter tests it. */
class RouteModel
