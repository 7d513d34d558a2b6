package unnamed

import java.io.Serializable

/** One stored setting, looked up by its key. */
class SettingItem : Serializable {
    var key: String? = null
}
