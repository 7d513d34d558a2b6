package unnamed

import java.io.Serializable

/** A button of a server pop-up: its action is "deeplink" (opens deeplink), "in-app", or closes. */
class DialogButton : Serializable {
    var text: String? = null
    var backgroundColor: String? = null
    var textColor: String? = null
    var action: String? = null
    var deeplink: String? = null
}
