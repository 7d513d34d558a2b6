package unnamed

/** The links a Flutter module asks native to open, on HomeChannel.ACTION. */
enum class UrlAction(val rawValue: String) {
    OPEN_WEB_URL("openWebUrl"),
    OPEN_DEEP_LINK_URL("openDeepLinkUrl")
}
