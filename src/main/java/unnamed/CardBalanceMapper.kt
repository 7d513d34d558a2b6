package unnamed

/** The passenger's wallet balance from the card list, as an amount in the booking's currency. */
object CardBalanceMapper {
    /** Null when the fleet has no passenger wallet among its payment methods. */
    fun map(cards: ApiResponse, currency: String?): CurrencyValue? {
        val wallet = cards.paymentClearanceHouses?.firstOrNull { "PaxWallet".equals(it.type, true) } ?: return null
        return CurrencyValue().apply {
            currencyISO = currency
            value = wallet.balance
        }
    }

    fun toAccount(cards: ApiResponse, currency: String?): CurrencyValue? = map(cards, currency)
}

/** The wallet balance of a card list in the currency given. */
fun ApiResponse.mapToCurrency(currency: String?): CurrencyValue? = CardBalanceMapper.map(this, currency)
