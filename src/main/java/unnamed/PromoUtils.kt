package unnamed

import java.util.Date

/** Helpers for promo lists. */
object PromoUtils {
    /** The promos valid now: validFrom (if any) passed and validTo (if any) not yet. */
    fun filterAvailable(promos: List<Promo>): List<Promo> {
        val now = Date()
        return promos.filter { promo ->
            val from = promo.validFrom?.takeIf { it.isNotEmpty() }?.let { DateFormatter.parse(it) }
            val to = promo.validTo?.takeIf { it.isNotEmpty() }?.let { DateFormatter.parse(it) }
            (from == null || !now.before(from)) && (to == null || !now.after(to))
        }
    }
}
