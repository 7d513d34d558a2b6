package unnamed

/** "chat": a chat message from the driver about a booking. */
class MessageReceive : BaseEntity() {
    var body: String? = null
}
