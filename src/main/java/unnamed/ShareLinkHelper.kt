package unnamed

/**
 * Short share links through the link-sharing service (its SDK is not in this build): it holds the
 * client and the account's keys until released.
 */
class ShareLinkHelper(
    private var client: ShareLinkClient?,
    val topic: String?,
    val platform: String?,
    val deviceId: String?,
    val key: String,
    val countryCodes: Any?
) {
    fun release() {
        client = null
    }
}
