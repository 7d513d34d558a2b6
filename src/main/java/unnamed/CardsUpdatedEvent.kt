package unnamed

/**
 * Posted on the bus when the saved cards changed (a card added, deleted, or made the default): the
 * event the wallet tab refreshes its default method on.
 */
typealias CardsUpdatedEvent = WalletUpdatedEvent
