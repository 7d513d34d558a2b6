package unnamed

/** Posted on the bus when the wallet was loaded again: the server's answer (/api/v3/get_pax_wallet). */
class WalletResponseEvent(val response: WalletInfoResponse?)
