package unnamed

/** Posted on the bus to show one tab of the home screen (0: the first). */
class SelectTabEvent(val tab: Int)
