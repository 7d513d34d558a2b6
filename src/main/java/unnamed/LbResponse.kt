package unnamed

/** The server's answer to socket "getLB". */
class LbResponse
