package unnamed

import java.io.Serializable

/** A fare the passenger adjusted: whether it is adjusted, the fare, the amount added, and why. */
data class AdjustFareInfo(
    val isAdjusted: Boolean,
    val fare: Double,
    val extraFare: Double,
    val reason: String?
) : Serializable
