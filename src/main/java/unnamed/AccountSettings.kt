package unnamed

import java.io.Serializable

/** The passenger's account security settings as stored on the device. */
class AccountSettings : Serializable {
    /** Sign-in with a social account (Facebook, Apple) is offered. */
    var socialAccount: Boolean? = null
    /** A phone number must be given; the sign-in offers no skip. */
    var requiredPhone: Boolean? = null
}
