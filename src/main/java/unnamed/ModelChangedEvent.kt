package unnamed

/** Posted on the bus when the order being made changed; the screens drop the promo applied to it. */
class ModelChangedEvent
