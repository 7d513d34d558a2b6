package unnamed

/** Posted on the bus when the completed-trip screen is left, so the screens behind it refresh. */
class ReceiptClosedEvent
