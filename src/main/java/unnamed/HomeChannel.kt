package unnamed

/** The Flutter home module's method channels: its actions (opening links) and requests (the home feed). */
enum class HomeChannel(val rawValue: String) {
    ACTION("home/action"),
    REQUEST("home/request")
}
