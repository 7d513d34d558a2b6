package unnamed

import com.gojo.customer.R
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
    var type: Int = -1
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
    var isMultiPoints: Boolean? = null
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

    /**
     * The status text's string resource; 0 while the booking waits for its driver (0 dispatching,
     * 4 accepted), where the screens show the fleet's own text or "order accepted", unless it timed out
     * (as the detail screens, a status of its own comes first).
     */
    val statusString: Int
        get() = when (status) {
            1 -> R.string.status_confirm
            2 -> R.string.status_pickup
            3 -> R.string.status_completed
            5 -> R.string.status_confirm_reservation
            6, 7 -> R.string.status_arrived_waiting
            8 -> R.string.status_delivering
            11 -> R.string.status_order_accepted
            else -> if (timeout) R.string.status_time_out else 0
        }

    /**
     * A delivery order's status text (string resource) as its order sheet shows it; 0 while the
     * order waits for its driver (0, 4, 5), where the list shows "order accepted".
     */
    val getStatusOrder: Int
        get() = when (status) {
            1, 11 -> R.string.preparing
            6, 7 -> R.string.status_arrived_waiting
            8 -> R.string.status_delivering
            3 -> R.string.status_completed
            else -> 0
        }

    /** The order may still be cancelled: the goods are not picked up yet (waiting, on the way to or at the sender). */
    val isShowCancel: Boolean
        get() = status == 0 || status == 1 || status == 4 || status == 5 || status == 6

    /** The driver has reached every recipient (each is "arrived", or already "delivered"). */
    fun allRecipientArrived(): Boolean {
        val recipients = deliveryInfo?.recipients
        return !recipients.isNullOrEmpty() && recipients.all { it.status == "arrived" || it.status == "delivered" }
    }

    /**
     * The trip's places in travel order: the pickup, the extra destinations (stops, numbered) and
     * the destination. excludeCompleted leaves out the pickup once the passenger is on board
     * (status 2 or 3) and each drop point of a multi-point trip marked "droppedOff" (doPoints in
     * the same order as the stops and the destination).
     */
    fun listLocationItems(excludeCompleted: Boolean = false): List<LocationItem> {
        val items = ArrayList<LocationItem>()
        val pickedUp = status == 2 || status == 3
        pickup?.let { if (!(excludeCompleted && pickedUp)) items.add(LocationItem(LocationType.PICKUP, it)) }
        val drops = ArrayList<Location2>(extraDestinations.orEmpty())
        destination?.let { drops.add(it) }
        drops.forEachIndexed { i, place ->
            val type = if (place === destination) LocationType.DESTINATION else LocationType.STOP
            val dropped = doPoints?.firstOrNull { it.order == i + 1 }?.status == "droppedOff"
            if (!(excludeCompleted && dropped)) {
                items.add(LocationItem(type, place, showIndex = drops.size > 1, index = i + 1))
            }
        }
        return items
    }

    /**
     * A delivery's stops: where the goods are picked up (the sender, else each merchant of a
     * food/mart order), then the recipients, numbered when there are several; each with its
     * contact's name under the address.
     */
    fun deliveryListLocationItem(): List<LocationItem> {
        val info = deliveryInfo ?: return emptyList()
        val items = ArrayList<LocationItem>()
        val sender = info.pickup
        if (sender?.address != null) {
            items.add(LocationItem(LocationType.PICKUP, sender.address, showSubAddress = true, subAddress = sender.name))
        } else {
            info.merchants?.forEach {
                items.add(LocationItem(LocationType.PICKUP, it.address, showSubAddress = true, subAddress = it.name))
            }
        }
        val recipients = info.recipients.orEmpty()
        recipients.forEachIndexed { i, it ->
            items.add(
                LocationItem(
                    LocationType.DESTINATION, it.address, showSubAddress = true, subAddress = it.name,
                    showIndex = recipients.size > 1, index = it.order ?: (i + 1)
                )
            )
        }
        return items
    }

    /** The same booking (a list's row and its pushed update): the same bookId. */
    override fun equals(other: Any?): Boolean = other is Booking && other.bookId == bookId

    override fun hashCode(): Int = bookId?.hashCode() ?: 0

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
