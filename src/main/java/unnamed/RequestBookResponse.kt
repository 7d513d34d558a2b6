package unnamed

/**
 * "preauth_result" and "chargeIntercityBooking_result": the result of a pre-authorization or of
 * charging an intercity booking (returnCode 1 when done; noShow when charged as a no-show).
 */
class RequestBookResponse : BaseEntity() {
    var returnCode: Int = 0
    var noShow: Boolean = false
}
