package unnamed

/** The server's answer to the rewards points can be redeemed for (/api/points/check_redeem). */
class PointListResponse : PromoList()
