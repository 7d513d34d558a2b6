package unnamed

/** A rating chip of a food order: its label and the key sent with the rating. */
class RatingOption(val name: String, val tag: String)
