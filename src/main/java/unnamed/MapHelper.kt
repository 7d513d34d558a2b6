package unnamed

/** The booking map's helper. */
class MapHelper
