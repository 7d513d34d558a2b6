package unnamed

/** The server's answer to the profile after an edit (socket "editProfile"): the profile as it now stands. */
class ProfileResponse {
    var returnCode: Int = 0
    var response: UserInfo? = null
}
