package unnamed

/** The server's answer to the profile after an edit (socket "editProfile"). */
class ProfileResponse
