package unnamed

import java.io.Serializable

/**
 * What the rating screen opens with (extra "MODEL"): the booking, and the stars, tip and tip
 * button already chosen on the screen that opened it (tip -1.0 when none).
 */
class RatingModel(
    val model: BookingReceipt?,
    val stars: Float,
    val tip: Double,
    val tipPosition: Int
) : Serializable

typealias RatingArgs = RatingModel
