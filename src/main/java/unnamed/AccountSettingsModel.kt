package unnamed

import java.io.Serializable

/** The passenger's account settings as stored with the fleet (SMSMarketing): whether marketing SMS are on. */
class AccountSettingsModel : Serializable {
    var enable: Boolean? = null
}
