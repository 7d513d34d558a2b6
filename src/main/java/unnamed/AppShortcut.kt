package unnamed

import java.io.Serializable

/** One app shortcut the fleet offers (appShortcuts): its label, its deep link (action), its key and where it is available. */
class AppShortcut : Serializable {
    var name: String = ""
    var action: String = ""
    var keyName: String? = null
    var available: String? = null
    var icon: String? = null
    var sortNumber: Int = 0
}
