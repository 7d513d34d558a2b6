package unnamed

/** The server's answer to the vehicles near a location (/api/v3/re). */
class VehicleNearResponse
