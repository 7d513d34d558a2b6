package unnamed

import java.io.Serializable

/** The answer to editing the referral code (/api/v3/referral/edit_code): a code such as "CodeAlreadyExists". */
class ReferralResult : Serializable {
    var returnCode: Int = 0
    var code: String? = null
}
