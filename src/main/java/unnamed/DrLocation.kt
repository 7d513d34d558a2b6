package unnamed

/** The server's answer to one place found by the server's location search (socket "search3rdLocation"). */
class DrLocation
