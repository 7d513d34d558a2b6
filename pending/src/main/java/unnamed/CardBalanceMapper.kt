package unnamed

/** The wallet balance of the passenger's card list, in the booking's currency. */
object CardBalanceMapper {
    fun map(cards: ListCardResponse, currency: String?): CurrencyValue? = cards.map(currency)

    fun toAccount(cards: ListCardResponse, currency: String?): CurrencyValue? = map(cards, currency)
}
