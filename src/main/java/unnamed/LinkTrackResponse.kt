package unnamed

import java.io.Serializable

/** The answer to a share or tracking link request (/api/v3/deeplink, trackUrl): the link made. */
class LinkTrackResponse : Serializable {
    var returnCode: Int = 0
    var url: String? = null
    var shortLink: String? = null
    var short_url: String? = null
    var response: String? = null
}
