package unnamed

/** Posted on the bus when the saved cards changed (a card added, deleted, or made the default). */
class CardsUpdatedEvent
