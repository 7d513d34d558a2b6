package unnamed

import java.io.Serializable

/**
 * What the promo screen is opened with: where from ("new_book" while booking, "home"), the
 * booking's parameters (JSON), the promo already chosen and the payment card.
 */
class PromoRequest(
    val from: String,
    val params: String,
    val promo: Promo?,
    val card: PaymentCard2?
) : Serializable
