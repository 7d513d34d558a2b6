package unnamed

/** Lists of promos as the booking screen shows them. */
object ListUtils {
    fun <T> copy(list: List<T>): ArrayList<T> = ArrayList(list)

    /** The promos by code, those without a code last. */
    fun sortPromos(promos: List<Promo>): List<Promo> = promos.sortedBy { it.promotionCode ?: "\uFFFF" }
}
