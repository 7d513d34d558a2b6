package unnamed

import java.io.Serializable

/**
 * A booking's note for the driver: its text and the URLs of its photos; imageUrl is a single
 * picture shown full size (e.g. a chat photo opened in the note screen).
 */
class Instructions(
    var images: ArrayList<String>? = null,
    var content: String? = null,
    var imageUrl: String? = null
) : Serializable
