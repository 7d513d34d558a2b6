package unnamed

import android.webkit.MimeTypeMap

/**
 * The kind of a chat message body: 0 a picture link, 1 a voice recording link, 2 plain text. The
 * kind is told by the file extension of a link (e.g. ".../a.jpg" is 0, ".../rec.m4a" is 1).
 */
fun String?.getMessageType(): Int {
    if (this == null || !(startsWith("http://") || startsWith("https://"))) return 2
    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(this)) ?: return 2
    return when {
        mime.startsWith("image/") -> 0
        mime.startsWith("audio/") -> 1
        else -> 2
    }
}
