package unnamed

/** Bus event: whether the inbox holds an unread message. */
class UnreadStateEvent(val hasUnread: Boolean)
