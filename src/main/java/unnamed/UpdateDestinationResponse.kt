package unnamed

/** The server's answer to a destination change (socket "updateDestinationPsg", "updateExtraDestinationPsg"). */
class UpdateDestinationResponse(val returnCode: Int = 0, val info: EtaInfo? = null)
