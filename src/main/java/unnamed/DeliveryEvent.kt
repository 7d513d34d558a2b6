package unnamed

/** Posted on the bus with a server event of a delivery order, for the order form's view model. */
class DeliveryEvent
