package unnamed

import java.io.Serializable

/**
 * A chat message of a booking: its id, text, send time (ms, as text), whether the user sent it,
 * its delivery status, and its translation once fetched. Messages are equal when their ids are.
 */
class ChatMessage(
    var bookId: String? = null,
    var id: String? = null,
    var isSender: Boolean = false,
    var message: String? = null,
    var time: String? = null,
    var status: Int = 0
) : Serializable {
    var translated: Boolean? = false
    var translatedMessage: TranslatedMessage? = null

    override fun equals(other: Any?): Boolean = other is ChatMessage && other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: 0
}
