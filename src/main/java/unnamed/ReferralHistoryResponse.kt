package unnamed

/** The server's answer to the referral history (/api/v1/report/app-referral-history): a page of the friends referred. */
class ReferralHistoryResponse {
    var list: ArrayList<Referee>? = null

    /** A friend who signed up with the user's code, and when. */
    class Referee {
        var name: String? = null
        var date: String? = null
    }
}
