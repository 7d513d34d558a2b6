package unnamed

import java.io.Serializable

/** The passenger's account security settings as stored on the device. */
class AccountSettings : Serializable
