/*
 * Carries the values gathered for a registration as nullable, mutable properties, and is
 * Serializable so the whole object can be passed or stored at once. Reading phoneFormat while it
 * is unset returns a fresh PhoneFormat on each read, and that value is never stored in the field.
 */
package unnamed

import java.io.Serializable
import unnamed.UserInfo.SavedUser
import unnamed.UserInfo.VoipAccount

/**
 * Only the constructor properties take part in the generated equals, hashCode, toString and copy,
 * so phoneFormat is left out of comparisons and is not carried over by copy.
 */
data class RegisterInfo(
    var agreement: Boolean? = null,
    var appType: String? = null,
    var deviceToken: String? = null,
    var phoneNumber: String? = null,
    var countryCode: String? = null,
    var imei: String? = null,
    var provider: String? = null,
    var editedProfile: Boolean? = null,
    var fleetId: String? = null,
    var backupVerifyCode: String? = null,
    var dispatch: String? = null,
    var dispatchv2: String? = null,
    var map: String? = null,
    var report: String? = null,
    var driver_signup: String? = null,
    var serverMenu: String? = null,
    var language: String? = null,
    var otpMode: String? = null,
    var locationMode: Int? = null,
    var phone: String? = null,
    var social: SavedUser? = null,
    var userId: String? = null,
    var voipAccount: VoipAccount? = null
) : Serializable {

    // Built from the current phone fields whenever no format has been set
    var phoneFormat: PhoneFormat? = null
        get() = field ?: PhoneFormat(this.countryCode, this.phoneNumber, this.phone)

}
