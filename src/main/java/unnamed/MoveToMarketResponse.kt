package unnamed

/** "movedToMarketplace": the booking was moved to the marketplace. */
class MoveToMarketResponse : BaseEntity()
