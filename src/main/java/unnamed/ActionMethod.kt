package unnamed

/** The native actions the food module asks for on FoodChannel.ACTION. */
enum class ActionMethod(val rawValue: String) {
    GET_LOCATION("getLocation"),
    SEARCH_LOCATION("searchLocation"),
    PAYMENT_METHOD("paymentMethod"),
    GET_PAYMENT_METHOD("getPaymentMethod"),
    GET_SETTINGS("getSettings"),
    CHECK_AUTO_APPLY_PROMO("checkAutoApplyPromo"),
    CHANGE_PROMO_CODE("changePromoCode"),
    CHANGE_PICKUP_TIME("changePickupTime"),
    EXIT("exit"),
    GET_DEEP_LINK("getDeepLink")
}
