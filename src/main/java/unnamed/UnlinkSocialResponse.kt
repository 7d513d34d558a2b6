package unnamed

/** The server's answer to a social account linked to or unlinked from the profile (/api/v3/profile/link_social, unlink_social). */
class UnlinkSocialResponse(val returnCode: String? = null)
