package unnamed

/** The signed-in user's session as a web page gets it: its token. */
class UserSession(val token: String?)
