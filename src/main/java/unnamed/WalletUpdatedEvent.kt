package unnamed

/** Posted on the bus when the wallet or the default payment method changed. */
class WalletUpdatedEvent
