package unnamed

import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The booking being put together, shared by the screens and view models that take part in it
 * (home, options, delivery, food, intercity, payment, promo): the fleet's offer at the pickup, the
 * places, the service and trip type, the time, the promo, the payment and the ride options.
 */
@Singleton
class BookingState @Inject constructor() {
    /** The fleet's vehicles and services at the pickup (set when they are loaded). */
    val fleetInfo = LiveData2<FleetInfo2>()

    /** The selected payment (card or wallet). */
    val selectedCard = LiveData2<String>()

    /** The user's own place. */
    var location: Location2? = null
    private var pickup: Location2? = null
    private var destination: Location2? = null
    var serviceType: FleetInfo2.ServiceType? = null
    var tripType: Booking.TripType? = null
    var additionalService: FleetInfo3.AdditionalService? = null
    var addCardInfo: AddCardInfo? = null
    private var promo: Promo? = null
    var notes: String? = null
    var tipPercent: Int = 0
    var flightNumber: String = ""
    var isCorporate: Boolean = false
    /** The pickup is fixed (a booking is under way): the map no longer moves it. */
    var isLocked: Boolean = false
    var pickTimeSet: Boolean = false
    /** The pickup time of a booking for later; null for now. */
    var scheduledTime: Date? = null
    private var zoneId: String? = null
    private var typeAffiliateId: String? = null
    /** The ids of the drivers the booking may go to, as a JSON array. */
    private var driverIds: String? = null
    private var outstandingCount: Int = 0
    private var partialPaymentAllowed: Boolean = false

    fun getPickup(): Location2? = pickup

    fun setPickup(place: Location2?) {
        pickup = place
    }

    fun getDestination(): Location2? = destination

    fun setDestination(place: Location2?) {
        destination = place
    }

    fun getPromo(): Promo? = promo

    fun setPromo(promo: Promo?) {
        this.promo = promo
    }

    fun getZoneId(): String? = zoneId

    fun setZoneId(zoneId: String?) {
        this.zoneId = zoneId
    }

    fun getTypeAffiliateId(): String? = typeAffiliateId

    fun setTypeAffiliateId(id: String?) {
        typeAffiliateId = id
    }

    fun getDriverIds(): String? = driverIds

    fun setDriverIds(ids: String?) {
        driverIds = ids
    }

    /** How many of the passenger's bookings still wait for payment. */
    fun getOutstandingCount(): Int = outstandingCount

    fun setOutstandingCount(count: Int) {
        outstandingCount = count
    }

    fun isPartialPaymentAllowed(): Boolean = partialPaymentAllowed

    fun setPartialPaymentAllowed(allowed: Boolean) {
        partialPaymentAllowed = allowed
    }

    /** A booking is being made: the pickup is set. */
    fun isActive(): Boolean = pickup != null

    /** Starts a new booking. */
    fun clear() {
        location = null
        pickup = null
        destination = null
        serviceType = null
        tripType = null
        promo = null
        notes = null
        tipPercent = 0
        flightNumber = ""
        isCorporate = false
        isLocked = false
        pickTimeSet = false
        scheduledTime = null
        selectedCard.value = null
    }
}
