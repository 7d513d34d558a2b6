package unnamed

import java.io.Serializable

/** An inbox message: its id, subject and picture, whether it was read, and whether it is ticked in the list. */
class InboxItem : Serializable {
    var _id: String? = null
    var subject: String? = null
    var image: String? = null
    var isRead: Boolean = false
    var isChecked: Boolean = false
}
