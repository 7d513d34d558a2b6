package unnamed

import java.io.Serializable

/** A preview of the trip being booked (route and fare), shown before the request. */
class TripPreview : Serializable
