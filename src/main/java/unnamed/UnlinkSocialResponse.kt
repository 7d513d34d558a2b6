package unnamed

/** The server's answer to a social account unlinked from the profile (/api/v3/profile/unlink_social). */
class UnlinkSocialResponse(val returnCode: String? = null)
