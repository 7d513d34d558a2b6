package unnamed

/** The server's answer to deleting saved cards ("deleteListCreditToken"). */
class DeleteResponse {
    var returnCode: Int = 0
}
