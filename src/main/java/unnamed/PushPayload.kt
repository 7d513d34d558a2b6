package unnamed

import java.io.Serializable

/**
 * A rich notification: title and body, a picture (image, shown as imageMode says) and a
 * thumbnail, the deep link it opens, its sound and the campaign it belongs to.
 */
class PushPayload : Serializable {
    var id: String? = null
    var title: String? = null
    var body: String? = null
    var image: String? = null
    var thumbnail: String? = null
    var imageMode: String? = null
    var deeplink: String? = null
    var sound: String? = null
    var campaignId: String? = null
}
