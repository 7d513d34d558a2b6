package unnamed

import java.io.Serializable

/** One of a wallet gateway's sub-methods (e.g. a bank under MOLPay), in the order of index. */
class SupportMethod : Serializable {
    var index: Int = 0
    var name: String? = null
    var logo: String? = null
    var parameter: String? = null
}
