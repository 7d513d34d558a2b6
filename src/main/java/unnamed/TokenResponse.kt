package unnamed

/** The server's answer to an app token (/oauth/app/token). */
class TokenResponse
