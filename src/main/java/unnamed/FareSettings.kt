package unnamed

import java.io.Serializable

/** The fare display settings as stored on the device. */
class FareSettings : Serializable
