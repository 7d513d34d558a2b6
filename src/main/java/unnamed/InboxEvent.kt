package unnamed

/** Posted on the bus when an inbox message arrives; the inbox list puts its items on top. */
class InboxEvent(notification: InboxItem) {
    val items: List<InboxItem> = listOf(notification)
}
