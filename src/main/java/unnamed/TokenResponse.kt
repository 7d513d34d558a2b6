package unnamed

/** The server's answer to an app token (/oauth/app/token): the token that gets the next one. */
class TokenResponse {
    var refreshToken: String? = null
}
