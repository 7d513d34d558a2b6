package unnamed

import java.io.Serializable

/**
 * A pop-up the server pushes ("popup"): a toast ("success_toast", "warning_toast") or a dialog
 * placed "center", "bottom" or "full", with title, message, banner image or html, colours and
 * buttons laid out "horizontal" or vertical.
 */
class PopUpModel : Serializable {
    var id: String? = null
    var type: String? = null
    var position: String? = null
    var title: String? = null
    var message: String? = null
    var banner: String? = null
    var html: String? = null
    var backgroundColor: String? = null
    var textColor: String? = null
    var buttonType: String? = null
    var buttons: List<DialogButton>? = null
}
