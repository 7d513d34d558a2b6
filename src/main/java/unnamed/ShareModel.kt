package unnamed

import java.io.Serializable

/** A share link from a "share" deep link: the URL, the comma-separated values to add, and "true" for a short link. */
class ShareModel(
    val urlShare: String?,
    val constVar: String?,
    val isShortLink: String?
) : Serializable
