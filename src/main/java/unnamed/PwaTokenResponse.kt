package unnamed

/** The server's answer to a web app token (/api/v3/get_pwa_token). */
class PwaTokenResponse
