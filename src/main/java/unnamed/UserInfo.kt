package unnamed

import android.content.Context
import com.google.gson.JsonElement
import org.json.JSONObject
import java.io.Serializable

/**
 * The signed-in passenger: the profile that `/api/v3/passenger/user_info` returns (with the fleet's
 * settings in fleetInfo) and the one row of the User table. The values the register queries carry
 * (deviceToken, imei, provider, socialUserId) are set on it by the caller.
 */
class UserInfo : Serializable {
    var userId: String? = null
    var supportId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var avatar: String? = null
    var nationalIcImg: String? = null
    var rank: Int = 0
    var tips: Int = 0
    var editedProfile: Boolean = false
    var dispatchImmediate: Boolean = false
    var addBannerAdsPegasus: Boolean = false
    var profile: UserProfile? = null
    var phoneFormat: PhoneFormat? = null
    /** The phone of a social account. */
    var phone: String? = null
    var deviceToken: String? = null
    var imei: String? = null
    var fleetId: String? = null
    var provider: String? = null
    var socialUserId: String? = null
    var social: ArrayList<SavedUser>? = null
    var voipAccount: VoipAccount? = null
    var keyLanguages: List<PopUpModel>? = null
    /** The corporate the passenger belongs to, an object with "_id" and "name". */
    var corporateId: JsonElement? = null
    var corporateInfo: CorporateInfo? = null
    /** The passenger's booking counts, e.g. "completed". */
    var booking: JsonElement? = null
    var pointConfig: PointConfig? = null
    var partialPayment: ConfigFlag? = null
    var fleetInfo: FleetInfo3? = null
    var googleKeys: FleetInfo3.GoogleKeySetting? = null
    var paxReferral: CreditInfo? = null
    var translation: TranslationSetting? = null
    var referralInfo: EditedCode? = null
    var homeAddressModel: List<Location2>? = null
    var frequentAddress: List<Location2>? = null
    var referral: Referral? = null
    var referralHistory: Referral? = null
    var smsMarketing: AccountSettingsModel? = null

    /**
     * The register queries that sign this stored account in again (no code asked), for the fleet
     * given.
     */
    fun getUserLogin(context: Context, fleetId: String? = this.fleetId): JSONObject {
        val social = if (provider.isNullOrEmpty()) null else JSONObject().apply {
            put("provider", provider)
            put("userId", socialUserId)
        }
        return create(context, phoneFormat?.number, phoneFormat?.country, deviceToken, fleetId, imei, social).apply {
            put("reLogin", true)
        }
    }

    class UserProfile : Serializable {
        var gender: Int? = null
        var dob: String? = null
        var idNumber: String? = null
        var emailVerified: Boolean? = null
        /** 0 while the profile is not verified. */
        private var profileStatus: Int? = null

        fun getProfileStatus(): Int? = profileStatus
    }

    data class SavedUser(
        var userId: String? = null,
        var provider: String? = null
    ) : Serializable {
        companion object {
            @JvmStatic
            fun hasFacebook(social: Collection<SavedUser>): Boolean =
                social.any { it.provider == SocialProvider.FaceBook.value }

            @JvmStatic
            fun hasApple(social: Collection<SavedUser>): Boolean =
                social.any { it.provider == SocialProvider.Apple.value }
        }
    }

    enum class SocialProvider(val value: String) {
        FaceBook("facebook"),
        Apple("apple")
    }

    class VoipAccount : Serializable {
        var username: String? = null
        var password: String? = null
        var domain: String? = null
    }

    class CorporateInfo : Serializable {
        var status: Int = 0
    }

    /** The partial-payment preference. */
    class ConfigFlag : Serializable {
        var enable: Boolean? = null
    }

    class ProfileSetting : Serializable {
        var isActive: Boolean? = null
    }

    class PointConfig : Serializable

    class SocialLink : Serializable

    /** The fleet's translation service for chat messages: where it is asked (url). */
    class TranslationSetting : Serializable {
        var url: String? = null
    }

    /** The referral rewards: what the referee and the referer get. */
    class CreditInfo : Serializable {
        var refereeGet: Reward? = null
        var refererGet: Reward? = null
        var isActive: Boolean = false
        var expiryDate: String? = null
        var isExpired: Boolean? = false

        /** Whether the passenger referral programme is over: the same rule as the referral setting's. */
        fun isExpireDate(): Boolean =
            ReferralResponse(isActive = isActive, expiryDate = expiryDate, isExpired = isExpired).isExpireDate()
    }

    class Reward : Serializable {
        /** "money" or "promo". */
        var type: String? = null
        var paidByDriver: Boolean? = null
        var money: List<CurrencyValue>? = null
        var promo: Promo? = null
    }

    companion object {
        /** The "register" queries of a sign-in: the phone, the push token, the fleet and the device. */
        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            phone: String?,
            country: String?,
            deviceToken: String?,
            fleetId: String?,
            ime: String?,
            social: JSONObject? = null,
            referrer: String? = null,
            campaign: String? = null
        ): JSONObject = JSONObject().apply {
            put("phone", JSONObject().apply {
                put("number", phone)
                put("country", country)
            })
            put("deviceToken", deviceToken)
            put("fleetId", fleetId)
            put("ime", ime)
            put("platform", "android")
            put("rv", "4.6.5802")
            // the app's language in use now (the one the user picked; the context may be the application's, still
            // under the language it started with)
            put("language", LanguageUtils.currentLanguage())
            put("social", social)
            put("referrer", referrer)
            put("campaign", campaign)
        }
    }
}
