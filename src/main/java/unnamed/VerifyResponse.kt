package unnamed

/** The server's answer to a phone verification or link (/api/v3/profile/verify_phone, link_phone). */
class VerifyResponse(val phone: String? = null)
