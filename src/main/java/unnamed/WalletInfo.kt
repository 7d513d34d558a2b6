package unnamed

import java.io.Serializable

/** The passenger's wallet: its balance, and the least and most one top-up may add. */
class WalletInfo : Serializable {
    var paxWallet: CurrencyValue? = null
    var minimumDeposit: CurrencyValue? = null
    var maximumDeposit: CurrencyValue? = null
}
