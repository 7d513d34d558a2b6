package unnamed

/** The add-card screen's "cardData" extra as its module and fragment name it: the AddCardRequest. */
typealias IntentAddCardModel = AddCardRequest
