package unnamed

/** The server's answer to a payment client secret (/api/v3/payment/get_client_secret). */
class ClientSecretResponse {
    var returnCode: Int = 0
    var clientSecret: String? = null
}
