package unnamed

import java.io.Serializable

/** An offer shown on the booking screen's driver panel. */
class Offer : Serializable
