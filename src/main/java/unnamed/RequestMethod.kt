package unnamed

/** The data the food module asks for on FoodChannel.REQUEST. */
enum class RequestMethod(val rawValue: String) {
    ATTRIBUTES("getAttributes"),
    MERCHANTS("getMerchants"),
    MERCHANT("getMerchant"),
    GET_MENU("getMenu"),
    HOME_MERCHANTS("getHomeMerchants"),
    GET_ETA("getEta"),
    CREATE_ORDER("createOrder")
}
