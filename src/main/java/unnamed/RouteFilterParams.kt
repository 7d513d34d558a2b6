package unnamed

/** What a RouteFilter is made for. */
class RouteFilterParams
