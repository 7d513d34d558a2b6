package unnamed

import java.io.Serializable

/** What the add-card screen needs ("cardData" extra): the gateway keys and whether to use the cross-zone key. */
class AddCardRequest(val addCard: AddCardInfo?, val isCrossZone: Boolean) : Serializable
