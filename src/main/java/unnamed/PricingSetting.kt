package unnamed

import java.io.Serializable

/** The pricing policy as stored on the device. */
class PricingSetting : Serializable
