package unnamed

/** The server's answer to a promotion check (/api/v3/promotions/check_promotion). */
class PromotionResponse
