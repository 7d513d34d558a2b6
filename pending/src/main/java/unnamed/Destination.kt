package unnamed

import java.io.Serializable

/** An extra destination of a receipt: its address, and where it is. */
class Destination(
    var address: String? = null,
    var geo: DoubleArray? = null,
    var addressDetails: Location2.AddressDetails? = null
) : Serializable
