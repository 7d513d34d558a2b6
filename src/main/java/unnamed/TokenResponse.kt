package unnamed

/** The server's answer to an app token (/oauth/app/token): the token each request carries, and the one that gets the next. */
class TokenResponse {
    var accessToken: String? = null
    var refreshToken: String? = null
}
