package unnamed

import java.io.Serializable

/** The details stored for one card, by its token. */
class CardDetail : Serializable
