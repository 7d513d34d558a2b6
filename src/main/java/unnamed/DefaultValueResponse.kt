package unnamed

import java.io.Serializable

/** The server's answer to the default top-up values (/api/setting/default_value_topup). */
class DefaultValueResponse {
    var returnCode: Int = 0
    var response: List<DefaultValue>? = null

    /** One preset amount, in each currency. */
    class DefaultValue : Serializable {
        var values: ArrayList<CurrencyValue>? = null
    }
}
