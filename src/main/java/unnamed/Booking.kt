package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.Serializable
import java.lang.reflect.Type

/**
 * A booking as the server sends it and the app stores it: a ride, an intercity trip, a parcel
 * delivery or a food/mart order (jobType), with its places, times, fare, payment, driver and
 * vehicle, and the state of the trip (status, updateStatus).
 */
class Booking(var bookId: String? = null) : Serializable {
    var fleetId: String? = null
    var jobType: String? = null
    var status: Int = 0
    var updateStatus: Int = 0
    var type: Int = 0
    var travelerType: Int = 0
    var tripType: String? = null
    var bookFrom: String? = null
    var msg: String = ""
    var note: String? = null
    var instructions: Instructions? = null
    var createdTime: String? = null
    var timeInMillis: Long = 0

    // places
    var pickup: Location2? = null
    var destination: Location2? = null
    var extraDestinations: List<Location2>? = null
    var destinations: BookingDestination? = null
    var puPoints: ArrayList<DoPoint>? = null
    var doPoints: ArrayList<DoPoint>? = null
    var travelMode: String? = null

    // times
    var pickUpTime: String? = null
    var pickUpTimeFrom: String? = null
    var offeredTime: String? = null
    var otwMerchantTime: String? = null
    var bookedRecipientTime: String? = null
    var arrivedRecipient1Time: String? = null
    var arrivedRecipient2Time: String? = null
    var estimateValue: Long = 0
    var dispatchImmediate: Boolean = false
    var timeout: Boolean = false
    var stoppedDispatch: Boolean? = null
    var dispatch3rd: Boolean = false
    var dispatchRideSharing: Boolean? = null
    var rideSharing: Boolean = false
    var marketplace: Boolean = false
    var movetoMP: Boolean = false
    var sameZone: Boolean = false
    var crossZone: Boolean = false
    var isMultiPoints: Boolean = false
    var shareLocation: Boolean = false
    var superHelper: Boolean = false
    var allowChatWhilePob: Boolean = false

    // what was asked for
    var vehicleType: String? = null
    var vehicleTypeRequest: String? = null
    /** The icon of the vehicle type asked for, sent with a delivery booking. */
    var vehicleImageRequest: String? = null
    var vehicleTypeId: String? = null
    var iconUrl: String? = null
    var pricingType: Int = 0
    var etaTypeRate: Int = 0
    var packageRateName: String? = null
    var paxNumber: Int? = null
    var luggageNumber: Int? = null
    var flightNumber: String = ""
    var iata: String? = null
    var bookAddServices: ArrayList<AddService>? = null
    var deliveryInfo: DeliveryInfo? = null
    var intercityInfo: IntercityInfo? = null
    var offeredInfo: OfferedInfo? = null

    // fare and payment
    var currencyISO: String? = null
    var currencySymbol: String? = null
    var bookETA: BookEta? = null
    var meetDriverFee: Double = 0.0
    /** Each recipient's part of the quoted fare (EtaResponse.Recipient), sent with a delivery or food booking. */
    var recipientsFare: List<Any>? = null
    var tip: Int? = null
    var remainingAmount: Double? = null
    var preAuthorized: Boolean = false
    var preAuthorizedAmount: Double = 0.0
    var promo: String? = null
    var promoValue: String? = null
    var promoCustomerType: String? = null
    var promoInfo: PromoInfo? = null
    var paymentType: Int = 0
    var primaryPartialMethod: Int = 0
    var showPrimaryPayment: Boolean = false
    var walletName: String? = null
    var walletAppInstalled: Boolean = false
    var gateway: String? = null
    var cardType: String? = null
    var cardMask: String? = null
    var cardHolder: String? = null
    var localToken: String? = null
    var crossToken: String? = null
    var chargeCode: String? = null
    var clientId: String? = null
    var street: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var zipCode: String? = null
    var sessionKey: String? = null
    var token: String? = null

    // driver and vehicle
    var fleetName: String? = null
    var companyName: String? = null
    var driverUserId: String? = null
    var driverFirstName: String? = null
    var driverLastName: String? = null
    var driverPhone: String? = null
    var driverAvatar: String? = null
    var driverEvpNumber: String? = null
    var driverEvpExpiryDate: String? = null
    var caseNumber: String? = null
    var voipAccount: String? = null
    var rating: OrderRating? = null
    var liked: Boolean = false
    var plateNumber: String? = null
    var vhcId: String? = null
    var vhcColor: String? = null
    var vhcPhone: String? = null
    var vehicleAvatar: String? = null
    var vehicleMakeName: String? = null
    var vehicleModelName: String? = null
    var vehicleModeAndMake: String? = null

    val isFood: Boolean
        get() = jobType == "food" || jobType == "mart"

    val isDelivery: Boolean
        get() = jobType == "delivery" || isFood

    val isIntercity: Boolean
        get() = jobType == "intercity"

    val isTransport: Boolean
        get() = !isDelivery && !isIntercity

    /** An hourly (chauffeur) booking. */
    val isChauffeur: Boolean
        get() = etaTypeRate == RateType.HOURLY.value

    /** A booking for later, not dispatched at once. */
    val isReservation: Boolean
        get() = !dispatchImmediate

    /** The driver's first name, or the full name when there is no first name. */
    val driverFirstOrFullName: String
        get() = if (!driverFirstName.isNullOrEmpty()) driverFirstName!!
        else listOfNotNull(driverFirstName, driverLastName).joinToString(" ").trim()

    /** The driver's rating: stars over times rated. */
    class OrderRating : Serializable {
        var stars: Int = 0
        var times: Int = 0
    }

    enum class TripType {
        ONE_WAY, ROUND_TRIP, HOURLY, FROM_AIRPORT, TO_AIRPORT
    }

    /** How the fare is computed; value is the server's code. */
    enum class RateType(val value: Int) {
        REGULAR(0), FLAT_RATE(1), HOURLY(2), ROUND_TRIP(3);

        companion object {
            /** The rate type of the code; an unknown code is REGULAR. */
            @JvmStatic
            fun fromValue(value: Int): RateType = entries.firstOrNull { it.value == value } ?: REGULAR
        }
    }

    /** Writes a booking for an order request: its set fields only, as plain Gson gives them. */
    class Serializer : JsonSerializer<Booking> {
        override fun serialize(src: Booking, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            Gson().toJsonTree(src)
    }
}
