package unnamed

import java.io.Serializable

/** The kind of account signed in (phone or a social provider), as stored on the device. */
class AccountType : Serializable
