package unnamed

/** "updatedBalance": the wallet balance changed. */
class UpdatedBalanceResponse : BaseEntity()
