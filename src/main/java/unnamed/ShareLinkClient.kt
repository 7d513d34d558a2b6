package unnamed

import android.content.Context
import android.location.Location

/**
 * The client of the link-sharing service (its SDK is not in this build): it keeps what the app
 * tells it, the last location and whether that is inside the service area.
 */
class ShareLinkClient {
    var insideServiceArea: Boolean? = null
    var location: Location? = null

    class ShareLinkClientFactory private constructor() {

        fun create(): ShareLinkClient = client

        companion object {
            private val factory = ShareLinkClientFactory()
            private val client = ShareLinkClient()

            @JvmStatic
            fun get(context: Context): ShareLinkClient = client

            @JvmStatic
            fun getInstance(context: Context): ShareLinkClientFactory = factory
        }
    }
}
