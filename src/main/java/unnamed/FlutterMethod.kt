package unnamed

/** What native tells the food module on FoodChannel.RECEIVE. */
enum class FlutterMethod(val rawValue: String) {
    UPDATE_PAYMENT_METHOD("updatePaymentMethod"),
    BACK_PRESSED("backPressed")
}
