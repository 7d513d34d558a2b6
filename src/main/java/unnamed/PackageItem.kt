package unnamed

import java.io.Serializable

/** A referral package: the promos a referee gets. */
class PackageItem : Serializable {
    var promos: List<Promo>? = null
}
