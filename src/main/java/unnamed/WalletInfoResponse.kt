package unnamed

import java.io.Serializable

/** The server's answer to the wallet call (/api/v3/get_pax_wallet): the passenger's wallet. */
class WalletInfoResponse : Serializable {
    var returnCode: Int = 0
    var response: WalletInfo? = null

    /** The wallet's balance as the card list reads it: one entry, or none. */
    val paxWallet: List<CurrencyValue>?
        get() = response?.paxWallet?.let { listOf(it) }
}
