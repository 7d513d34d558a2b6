package unnamed

/** The server's answer to a web app token (/api/v3/get_pwa_token): the token the web app acts for the user with. */
class PwaTokenResponse {
    var token: String? = null
}
