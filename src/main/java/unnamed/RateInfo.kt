package unnamed

import java.io.Serializable

/** The rating stored for one server account. */
class RateInfo : Serializable
