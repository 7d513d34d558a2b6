package unnamed

/** The server's answer to a saved or removed card token (socket "createCreditToken", "updateCreditToken", "deleteListCreditToken"). */
class CreditTokenResponse
