package unnamed

import java.io.Serializable

/** The fleet's wallet setting (walletSetting): whether the wallet is on, its name, and what it may pay. */
class LoyaltyInfo : Serializable {
    var enable: Boolean? = null
    var walletName: String? = null
    var customizeWallet: Boolean? = null
    var viaCredit: Boolean? = null
    var viaWallet: Boolean? = null
}
