package unnamed

/** The server's answer to a referred user (socket "refer_user"). */
class UserInfoResponse(val returnCode: Int = 0, val info: Any? = null, val number: String? = null, val country: String? = null)
