package unnamed

import java.io.Serializable

/** The passenger's account security settings as stored on the device (the fleet's socialSetting). */
class AccountSettings : Serializable {
    /** Social sign-in accounts may be linked. */
    var socialAccount: Boolean? = null
    /** A phone number is required of a social sign-in. */
    var requiredPhone: Boolean? = null
}
