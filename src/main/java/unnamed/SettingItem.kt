package unnamed

import java.io.Serializable

/** One stored setting, looked up by its key. */
class SettingItem : Serializable {
    var key: String? = null
    /** The setting's text, a template with the fleet's and user's values (e.g. the cancel policy). */
    var message: String? = null
}
