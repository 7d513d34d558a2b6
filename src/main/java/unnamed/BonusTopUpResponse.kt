package unnamed

/** The server's answer to the top-up bonus check (/api/v3/check_bonus_top_up). */
class BonusTopUpResponse {
    var returnCode: Int = 0
    var response: BonusInfo? = null
}
