/*
 * Holds a serializable referral status and decides whether it has expired: an inactive referral is
 * always expired, otherwise only a non-empty expiry date that is already past and flagged by
 * isExpired.
 */
package unnamed

import java.io.Serializable
import java.util.Date

data class ReferralResponse(

    var isActive: Boolean = false,

    var firstPackage: PackageItem? = null,

    var expiryDate: String? = null,
	
	var isExpired: Boolean? = false,

    var paidByDriver: Boolean = false,

    var referralType: String? = null
) : Serializable {
    fun isExpireDate(): Boolean {
        if (!isActive) {
            return true
        }
        val formatDate: Date
        expiryDate?.let {
            return if (it.isEmpty() || it.length <= 0) {
                return false
            } else if (isExpired == true) {
				// Parsed only when isExpired is true, so a false or null flag returns false
				// whatever the date says.
				formatDate = DateFormatter.parseDate(it)
				formatDate.time - System.currentTimeMillis() < 0
			} else false
        }
        return false
    }
}
