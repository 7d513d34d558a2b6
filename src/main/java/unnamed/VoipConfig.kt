package unnamed

/** The fleet's VoIP network settings for the SIP engine. */
data class VoipConfig(
    val enableIPv6: Boolean? = null,
    val enableStun: Boolean? = null,
    val enableTurn: Boolean? = null,
    val enableICE: Boolean? = null,
    val enableTLS: Boolean? = null,
    val stunServer: String? = null,
    val turnUser: String? = null,
    val turnPassword: String? = null
)
