package unnamed

/** The server's answer to a fleet switch (socket "switchProvider"). */
class SwitchProviderResponse(val returnCode: Int = 0)
