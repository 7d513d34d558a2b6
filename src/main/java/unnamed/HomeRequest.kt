package unnamed

/** The data the Flutter home module asks for on HomeChannel.REQUEST. */
enum class HomeRequest(val rawValue: String) {
    GET_HOME("getHome")
}
