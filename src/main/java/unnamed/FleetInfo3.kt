package unnamed

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The fleet's settings, as `/api/v3/passenger/user_info` carries them in fleetInfo: the fleet's
 * name and contacts, its flags, and its settings groups. The groups that are only stored (as JSON,
 * read back later into the types below) are kept as they came.
 */
class FleetInfo3 : Serializable {
    var name: String? = null
    var logo: String? = null
    var website: String? = null
    var phone: String? = null
    var emailSupport: String? = null
    var unitDistance: String? = null
    var timezone: String? = null
    var homeHeading: String? = null
    var bookNowLabel: String? = null
    var bookLaterLabel: String? = null
    var waitingForProcessLabel: String? = null
    var referralDomain: String? = null
    var carTypeSelectMode: String? = null
    var countryCode: String = ""
    var country: String = ""
    var brandName: String = ""
    var fleetToken: String = ""
    var maximumBookAhead: Int = 0
    var googleAddress: Int = 0
    var drvRating: Int = 0
    var additionalFees: Int = 0

    var requiredDestination: Boolean = false
    var contactLessChange: Boolean = false
    var allowCreateBookingEstimateGtBalance: Boolean = false
    var allowPaxCreateBookingEstimateGtBalance: Boolean = false
    var allowPaxCreateBookingWhenWalletIsZero: Boolean = false
    var forceCreditCardToCreateBooking: Boolean = false
    var creditExcessFlow: Boolean = false
    var cashExcessFlow: Boolean = false
    var tipActive: Boolean = false
    var superApp: Boolean = false
    var capitalLetter: Boolean = false
    var oneActiveOnDemandBooking: Boolean = false
    var format24Hour: Boolean = false
    var showTrackLink: Boolean = false
    var remindRateApp: Boolean = false
    var remindPaxToRate: Boolean = false
    var wrongPax: Boolean = false
    var carTypeInfo: Boolean = false
    var showCompany: Boolean = false
    var carRating: Boolean = false
    var limitItemValue: Boolean = false
    var showEstimatedFare: Boolean = false
    @SerializedName("isPartyLoc")
    var partyLoc: Boolean = false
    var dispatch3rd: Boolean = false
    var multiGateway: Boolean = false
    var oneTapRideToCreateBooking: Boolean = false
    var simpleMenu: Boolean = false
    var lockPickupPoint: Boolean = false

    var menuAPI: FleetInfo2.MenuApi? = null
    var googleKey: GoogleKeySetting? = null
    var paxReferral: UserInfo.CreditInfo? = null
    var translation: UserInfo.TranslationSetting? = null
    var limitItemByCurrencies: List<CurrencyValue>? = null
    var tipDefaultValues: List<FeeGroupItem>? = null
    var maskedPhoneNumber: ArrayList<String>? = null
    var paymentClearanceHouses: List<PaymentMethod>? = null
    var currencies: List<Currency2>? = null

    // Settings groups the app stores and reads back later (FleetInfoStore), kept as the server sent them.
    var founderFund: JsonElement? = null
    var referral: JsonElement? = null
    var intercity: JsonElement? = null
    var delivery: JsonElement? = null
    var transport: JsonElement? = null
    var food: JsonElement? = null
    var mart: JsonElement? = null
    var voip: JsonElement? = null
    var about: JsonElement? = null
    var rounding: JsonElement? = null
    var paxCreditWallet: JsonElement? = null
    var outstandingPayment: JsonElement? = null
    var tipPaymentMethod: JsonElement? = null
    var appShortcuts: JsonElement? = null
    @SerializedName("SOS")
    var SOS: JsonElement? = null
    var syncPaxProfile: JsonElement? = null
    var additionalService: JsonElement? = null
    var generalSetting: JsonElement? = null
    var limitPOBDistance: JsonElement? = null
    var serviceTypes: JsonElement? = null
    var faceMaskAuth: JsonElement? = null
    var playbackSetting: JsonElement? = null
    var event: JsonElement? = null
    var supportSocial: JsonElement? = null
    var map: JsonElement? = null
    var socialSetting: JsonElement? = null

    /** The fleet's general settings ("generalSetting"). */
    class DriverInfo : Serializable {
        var genderRequireInPaxApp: Boolean = false
        /** The insurance feature: the passenger's emergency contacts. */
        var insurance: Boolean = false
        var advanceInfoCorp: Boolean = false
        var regAsCorpTraveler: Boolean = false
        var switchMapProvider: Boolean = false
        var compulsoryIdNationalIcInPaxApp: Boolean = false
        var compulsoryNationalIcDocumentInPaxApp: Boolean = false
        var autoTranslation: Boolean = false
        var showFareBreakdown: Boolean = false
        var hideFareOnPaxAppForAllCorporateBookings: Boolean = false
        var intercityShowRequestTabOnDriverApp: Boolean = false
        var markupPrice: Boolean = false
        var promoForVerifiedPax: Boolean = false
        var optionalEmailPaxApp: Boolean = false
        var forceCustomerToUseLiveLocation: Boolean = false
        var allowPassengerToUploadDocument: Boolean = false
        var intercityTripTimeRange: Double? = null
        var driverStartTripBeforeSetTime: Int? = null
        var workingTimeFrom: String? = null
        var workingTimeTo: String? = null
        var paxAppDriverLocation: Boolean = false
        var promoOnly: Boolean = false
        var emailBlocked: Boolean = false
        var preloaded: Boolean = false
        var shuttle: Boolean = false
        var defaultZoneId: Int? = null
    }

    class GoogleKeySetting : Serializable {
        var place: GoogleKey? = null
        var other: GoogleKey? = null
    }

    class GoogleKey : Serializable {
        var key: String? = null
        var clientId: String? = null
        var privateKey: String? = null
    }

    /** The SOS button ("SOS"): on for passengers, and the number it calls. */
    class SosSetting : Serializable {
        var passenger: Boolean = false
        var phoneDefault: String? = null
        /** The command center an SOS is signalled to, and its command. */
        var commandCenterId: String? = null
        var command: String? = null
        var signal: Boolean? = null
    }

    /** A preset (e.g. a tip) in each currency. */
    class FeeGroupItem : Serializable {
        var values: ArrayList<CurrencyValue>? = null
    }

    class MapSetting : Serializable {
        var mapTile: String? = null
    }

    class SupportSocialSetting : Serializable {
        var email: String? = null
        var contact: Contact? = null

        /** How the fleet's support is reached. */
        class Contact : Serializable {
            var phone: String? = null
            var whatsapp: String? = null
        }
    }

    /** The banner setting: how many times a banner is shown, and after how long ("min" or seconds) it comes again. */
    class NotificationSettings : Serializable {
        var enable: Boolean = false
        var stopDisplayBannerAfter: Int = 0
        var displayBannerAgainAfter: Long = 0
        var displayBannerAgainAfterType: String? = null
    }

    class WalletSetting : Serializable {
        var enable: Boolean? = null
    }

    class AdditionalService : Serializable {
        var isActive: Boolean = false
        var fromAirport: AirportInfo? = null
        var toAirportNew: ToAirportInfo? = null
        var hourly: HourlyRate? = null
    }

    class AirportInfo : Serializable {
        var flightInfo: Boolean = false
        var meetDriver: MeetDriverInfo? = null
    }

    class ToAirportInfo : Serializable {
        var flightInfo: Boolean = false
    }

    class HourlyRate : Serializable {
        var isActive: Boolean = false
    }

    /** Meeting the driver at the airport: the curb-side and the meet-and-greet fee in each currency. */
    class MeetDriverInfo : Serializable {
        var isActive: Boolean = false
        var onCurbByCurrencies: List<CurrencyValue>? = null
        var meetDrvByCurrencies: List<CurrencyValue>? = null

        fun getOnCurb(currency: String?): Double = valueIn(onCurbByCurrencies, currency)

        fun getMeetDrv(currency: String?): Double = valueIn(meetDrvByCurrencies, currency)

        private fun valueIn(values: List<CurrencyValue>?, currency: String?): Double =
            values?.firstOrNull { it.currencyISO == currency }?.value ?: 0.0
    }

    /** A service (food, mart): on, and whether it takes orders now and for later. */
    data class FareEstimate(
        var active: Boolean = false,
        var bookNow: Boolean = false,
        var bookLater: Boolean = false
    ) : Serializable

    class DeliveryFeature : Serializable {
        var enable: Boolean? = null
        var maxRecipientsPaxInput: Int? = null
    }

    class ReferralSetting : Serializable {
        var paxReferPax: Boolean = false
    }

    /** The call settings (voipSetting): who may call the driver and how, and the VoIP network settings. */
    class TripSettings : Serializable {
        var forApp: Boolean = false
        var passenger: Passenger? = null
        var voip: VoipConfig? = null
        /** Passengers may call the command center, by VoIP at sipCC or by phone. */
        var paxCallCC: Boolean = false
        var sipCC: String? = null

        class Passenger : Serializable {
            var callDriverVoip: Boolean? = null
            var callDriverMobile: Boolean? = null
            var callCCVoip: Boolean? = null
            var callCCMobile: Boolean? = null
        }
    }

    /** How prices in a currency are rounded: to how many digits, and "roundUp"/"roundDown" (else half up). */
    class PriceSettings : Serializable {
        var currencyISO: String? = null
        var digits: Int = 2
        var mode: String? = null
        var enable: Boolean? = null
    }

    class RoundingSetting : Serializable {
        var enable: Boolean = false
        var roundingByCurrencies: List<PriceSettings>? = null
    }

    class AboutSetting : Serializable {
        /** What the About screen shows: the fleet's own page (htmlUrl) or its contacts. */
        class AboutContent : Serializable {
            var contentFrom: String? = null
            var email: String? = null
            var site: String? = null
            var phone: ArrayList<String>? = null
            var enablePhone: Boolean = false
            var htmlUrl: String? = null
        }
    }

    // Settings groups whose members nothing reads yet.
    /** The fleet's face-mask check: whether the driver's verification is turned on. */
    class FaceMaskAuth : Serializable {
        var turnOnVerify: Boolean = false

        fun isTurnOnVerify(): Boolean = turnOnVerify
    }
    class DriverLocation : Serializable
    /** The fleet's quests (events): whether the passenger app shows them, and where their pages are. */
    class EventSetting : Serializable {
        var availableOnPax: Boolean = false
        var urlOfPax: String? = null
    }
    /** Switching fleet by location: on, and whether the app switches on its own. */
    class AutoSwitchConfig : Serializable {
        var enable: Boolean = false
        var autoSwitchFleet: Boolean = false
    }
    class IntercitySetting : Serializable {
        var enable: Boolean? = null
    }
    class BookingFeature : Serializable {
        var enable: Boolean? = null
    }
    /** The fleet's social and account settings (socialSetting): whether the passenger app shows account deletion, and its page. */
    class FeatureFlags : Serializable {
        var showDeleteButton: DeleteButton? = null
        var deletionWeblinkPassenger: String? = null

        class DeleteButton : Serializable {
            var androidPassenger: Boolean? = null
        }
    }
    class FareSetting : Serializable {
        var showEstimatedFare: Boolean = false
    }
    class RatingSetting : Serializable {
        var drvRating: Int = 0
        var carRating: Boolean = false
    }
    class TipSetting : Serializable {
        var active: Boolean = false
        var defaultValues: List<FeeGroupItem>? = null
    }
    class TrackingSetting : Serializable {
        var showTrackLink: Boolean = false
    }
    class TopupSetting : Serializable
    class CarTypeSetting : Serializable {
        var selectMode: String? = null
    }
    class GeneralSetting : Serializable
    class PaymentGateway : Serializable {
        var gateway: String? = null
    }
}
