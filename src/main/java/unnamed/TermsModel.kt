/*
 * Holds the pax terms entry, whose three string fields default to empty.
 */
package unnamed

import java.io.Serializable

class TermsModel : BaseEntity() {
    var pax: TermsPolicy? = null

    data class TermsPolicy(var contentFrom: String = "", var termOfUse: String = "", var policy: String = "") : Serializable
}
