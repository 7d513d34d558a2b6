package unnamed

/** The server's answer to the saved places after a change (/api/v3/favourite/...). */
class PlaceResponse
