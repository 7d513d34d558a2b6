package unnamed

/** "tip_result" and the rating answer: the result of a rating or tip for a booking. */
class RatingResponse : BaseEntity() {
    var returnCode: Int = 0
    var response: BookResponse.PaymentTicket? = null
    var clientSecret: String? = null
}
