package unnamed

import java.io.Serializable

/** The fleet's outstanding-amount setting: the credit limit per currency. */
class OutstandingSetting : Serializable {
    var amountByCurrencies: List<CreditBalance>? = null
}
