package unnamed

/** The method channels between the food screen and its Flutter module: requests, actions, and what native sends it. */
enum class FoodChannel(val rawValue: String) {
    REQUEST("delivery/request"),
    ACTION("delivery/action"),
    RECEIVE("delivery/receive")
}
