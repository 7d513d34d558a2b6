package unnamed

/** How a RouteFilter is set up. */
class RouteFilterConfig
