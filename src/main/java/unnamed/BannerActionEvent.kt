package unnamed

/** Posted on the bus when the user taps a banner's action (the banner's action code). */
data class BannerActionEvent(val action: Int)
