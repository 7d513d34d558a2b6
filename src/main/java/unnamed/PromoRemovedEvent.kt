package unnamed

/** Posted on the bus when the applied promo was taken off the order. */
class PromoRemovedEvent
