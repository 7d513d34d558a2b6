package unnamed

import java.io.Serializable

/** The referral the passenger joined (referralInfoModel): who referred them and with which code. */
class Referral : Serializable {
    var returnCode: Int = 0
    var referralType: String? = null
    var referralCode: String? = null
    var refererId: String? = null
}
