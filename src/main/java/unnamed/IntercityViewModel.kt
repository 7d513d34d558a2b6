package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.lifecycle.viewModelScope
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import org.json.JSONObject

/**
 * The intercity booking of IntercityActivity and its steps (0 landing with the route search, 1 the
 * route's schedule, 2 the booking form) and of the calendar: the chosen route, vehicle type, day and
 * time, seats and luggage, places, note, promo and payment, and the booking request.
 */
class IntercityViewModel @Inject constructor(val bookingState: BookingState) : AppViewModel() {

    val bookingStepState = LiveData2<Int>()
    /** true opens the location picker for the trip's places. */
    val showDialogState = LiveData2<Boolean>()
    val routeListState = LiveData2<List<IntercityRoute2>>()
    val pickupZoneState = LiveData2<IntercityZone>()
    @get:JvmName("vehicleTypeState")
    val vehicleTypeState = LiveData2<String>()
    @get:JvmName("confirmState")
    val confirmState = LiveData2<Boolean>()
    val addressUpdated = LiveData2<Boolean>()
    val promoList = LiveData2<PromoListResponse>()
    /** The key of the request (e.g. "checkPromotionCode") and the promo it gave. */
    val promoResult = LiveData2<Pair<String?, Promo?>>()
    val toastMessage = LiveData2<String>()
    val additionalServicesChanged = LiveData2<Any>()
    val etaLoaded = LiveData2<Boolean>()
    val errorEvent = LiveData2<Any>()
    val bookSuccess = LiveData2<OrderCreateResult>()
    val flightPrompt = LiveData2<Boolean>()
    val outstandingPayments = LiveData2<BookingListResponse>()

    private var selectedRoute: IntercityRoute2? = null
    private var route: IntercityRoute? = null
    private var scheduledDate: Date? = null
    private var selectedSchedule: ScheduleInfo? = null
    private var preferredSchedule: ScheduleInfo? = null
    private var tripRange: Pair<Date, Date>? = null
    private var pickUpDate: Date? = null
    private var pickupZoneCode: String? = null
    private var bookNumber: String? = null
    private var seats: Int? = null
    private var luggages: Int? = null
    private var shareLocation = false
    private var editMode = false
    private var lastLocation: Location? = null
    /** The departure and arrival typed on the landing, kept for when it opens again. */
    private var routeEndpoints: kotlin.Pair<String, String>? = null
    /** The booking the last booking request answered, whose charge pollBookingStatus asks about. */
    private var chargedBookId: String? = null

    var noteText: String? = null
    var promotion: Promo? = null
    var paymentCard: PaymentCard2? = null
    var promoCustomerType: String? = null
        private set
    var additionalServices: ArrayList<AddService>? = null
    var etaInfo: BookEta? = null
    var pickupPlace: Location2? = null
    var destinationPlace: Location2? = null

    /** The vehicle type chosen for the trip (the same state the schedule step sets). */
    val selectedVehicleOption: LiveData2<String>
        get() = vehicleTypeState

    fun getVehicleTypeState(): LiveData2<String> = vehicleTypeState

    fun getConfirmState(): LiveData2<Boolean> = confirmState

    @get:JvmName("routeDetail")
    val routeDetail: IntercityRoute?
        get() = route

    fun getRouteDetail(): IntercityRoute? = route

    fun getSelectedRoute(): IntercityRoute2? = selectedRoute

    /** A route picked on the landing: its schedule step opens. */
    fun setSelectedRoute(route: IntercityRoute2) {
        selectedRoute = route
        bookingStepState.value = 1
    }

    fun getScheduledDate(): Date? = scheduledDate

    fun setScheduledDate(date: Date?) {
        scheduledDate = date
    }

    fun getSelectedSchedule(): ScheduleInfo? = selectedSchedule

    fun setSelectedSchedule(schedule: ScheduleInfo?) {
        selectedSchedule = schedule
    }

    val preferredScheduleValue: ScheduleInfo?
        get() = preferredSchedule

    fun setPreferredSchedule(schedule: ScheduleInfo?) {
        preferredSchedule = schedule
    }

    val tripRangeValue: Pair<Date, Date>?
        get() = tripRange

    fun setTripRange(range: Pair<Date, Date>?) {
        tripRange = range
    }

    /** 1 the start of the chosen time range on the trip's day, 2 its end; null without a range or day. */
    fun getRangeDate(which: Int): Date? {
        val range = tripRange ?: return null
        val day = pickUpDate ?: return null
        val time = if (which == 1) range.first else range.second
        val timeOfDay = Calendar.getInstance().apply { this.time = time }
        return Calendar.getInstance().apply {
            this.time = day
            set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY))
            set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE))
        }.time
    }

    @get:JvmName("pickUpDateValue")
    val pickUpDateValue: Date?
        get() = pickUpDate

    fun getPickUpDateValue(): Date? = pickUpDate

    fun setPickUpDate(date: Date?) {
        pickUpDate = date
    }

    /** The trip's departure: the chosen time on the chosen day, or null for a time range or none. */
    val defaultPickUpDate: Date?
        get() {
            val day = pickUpDate ?: return null
            val schedule = preferredSchedule ?: return null
            if (schedule.isRequest) return null
            return Calendar.getInstance().apply {
                time = day
                set(Calendar.HOUR_OF_DAY, schedule.hour ?: 0)
                set(Calendar.MINUTE, schedule.minute ?: 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.time
        }

    val pickupZoneCodeValue: String?
        get() = pickupZoneCode

    fun setPickupZoneCode(code: String?) {
        pickupZoneCode = code
    }

    fun getBookNumberValue(): String? = bookNumber

    fun setBookNumber(value: String?) {
        bookNumber = value
    }

    val seatCount: Int?
        get() = seats

    fun setSeatCount(count: Int?) {
        seats = count
    }

    val luggageNumber: Int?
        get() = luggages

    fun setLuggageNumber(count: Int?) {
        luggages = count
    }

    /** Sets the seats (type 0) or the luggage (type 1) from the counter's text. */
    fun setSeatOrLuggage(value: String, type: Int) {
        val count = value.toIntOrNull() ?: 0
        if (type == 0) seats = count else luggages = count
    }

    private val selectedVehicle: VehicleType?
        get() = route?.getVehicleType(vehicleTypeState.value)

    private val timeAndFare: RouteSettings.TimeAndFare?
        get() = selectedVehicle?.routeSettings?.timeAndFare

    /**
     * The next count of seats (type 0) or luggage (type 1) from previous (-1 for the first value),
     * up or down, within the vehicle's limits; toMax jumps to the limit. The second value is the
     * counter's button state: 1 at the limit, 0 at the bottom, 2 between.
     */
    fun nextSeatOrLuggageCount(previous: Int, type: Int, increase: Boolean, toMax: Boolean = false): Pair<Int, Int> {
        val vehicle = selectedVehicle
        val min = if (type == 0) 1 else 0
        val limit = (if (type == 0) vehicle?.maxPassengers else vehicle?.maxLuggages)?.takeIf { it > 0 } ?: Int.MAX_VALUE
        val next = when {
            previous < 0 -> if (type == 0) seats ?: min else luggages ?: min
            toMax -> limit
            increase -> previous + 1
            else -> previous - 1
        }.coerceIn(min, limit)
        val state = when {
            next >= limit -> 1
            next <= min -> 0
            else -> 2
        }
        return Pair(next, state)
    }

    val isShareLocation: Boolean
        @JvmName("isShareLocationValue") get() = shareLocation

    fun isShareLocation(): Boolean = shareLocation

    fun setShareLocation(share: Boolean) {
        shareLocation = share
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    /** Back to the schedule step to change the time or the vehicle. */
    fun openTripEditor() {
        bookingStepState.value = 1
    }

    fun openAddressEdit(show: Boolean) {
        showDialogState.value = show
    }

    /** The places the location picker returned. */
    fun onIntentLocationsReceived(data: Intent?) {
        val pickup = data?.getSerializableExtra("pickup") as Location2?
        val destination = data?.getSerializableExtra("destination") as Location2?
        if (pickup != null) pickupPlace = pickup
        if (destination != null) destinationPlace = destination
        addressUpdated.value = true
    }

    /** Back to the landing with an empty draft. */
    fun resetBooking() {
        resetDraft()
        route = null
        selectedRoute = null
        bookingStepState.value = 0
    }

    /** Clears the day, time, range, seats and luggage chosen so far. */
    fun resetDraft() {
        scheduledDate = null
        selectedSchedule = null
        preferredSchedule = null
        tripRange = null
        bookNumber = null
        seats = null
        luggages = null
        confirmState.value = true
    }

    /** On to the booking form once a day and a time (or a time range) are chosen. */
    fun checkAndProceed(confirm: Boolean) {
        if (scheduledDate == null) return
        if (selectedSchedule == null && bookNumber.isNullOrEmpty()) return
        if (confirm) confirmState.value = true
        bookingStepState.value = 2
    }

    val isExpressEnabled: Boolean
        @JvmName("isExpressEnabledValue") get() = prefs().isFormat24Hour()

    /** Times are shown in 24-hour form. */
    fun isExpressEnabled(): Boolean = prefs().isFormat24Hour()

    fun isWalletEnabled(): Boolean = repository.isWalletEnabled()

    fun isFirstLaunch(): Boolean = repository.isFirstLaunch()

    /** The server the vehicle and zone images are under. */
    fun getBaseUrl(): String? = repository.getServerUrl()

    val imageBaseUrl: String?
        get() = repository.getServerUrl()

    /** The distance unit of the fleet ("km" or "mi"): its unitDistance, as it came with the account; "mi" without one. */
    fun getWalletName(): String = repository.getCurrentAccount()?.fleetInfo?.unitDistance ?: "mi"

    val distanceUnit: String
        get() = getWalletName()

    fun getStringByKey(key: String): String? = nameFor(key)

    /** How the fleet shows addresses (its googleAddress setting), for Location2.shortAddress. */
    fun getAddressFormat(): Int = prefs().getGoogleAddress()

    /** How many more days after today the calendar offers. */
    fun getSessionTimeout(): Int = timeAndFare?.bookingDays ?: 30

    /** How many minutes before the departure booking closes. */
    fun getPendingCount(): Int = timeAndFare?.bookingBefore ?: 0

    /** The first and last time ("07:00") of the requested time ranges. */
    fun getRouteEndpointsValue(): Pair<String?, String?> =
        Pair(timeAndFare?.requestTimeFrom, timeAndFare?.requestTimeTo)

    /** The length in minutes of one requested time range. */
    fun getEstimatedFare(): Int? = timeAndFare?.requestTimeDuration

    fun getRouteEndpointsPair(): kotlin.Pair<String, String>? = routeEndpoints

    /** The fleet's currency ("iso" of its currency), "USD" without one. */
    val currency: String
        get() = bookingState.getFleetInfo().value?.currency?.asJsonObject?.get("iso")?.asString ?: "USD"

    /** Searches the routes between what the two fields hold. */
    fun searchRoutes(departure: String, arrival: String) {
        routeEndpoints = kotlin.Pair(departure, arrival)
        viewModelScope.launchTask({ repository.searchRoute(departure.trim(), arrival.trim()) }, {
            routeListState.value = it
        }, onError = {
            routeListState.value = null
        })
    }

    /** The zone at the pickup location ("lat,lng"), shown as departure. */
    fun fetchPickupZone(geo: String) {
        viewModelScope.launchTask({ repository.getIntercityZoneName(geo) }, {
            pickupZoneState.value = it
        }, onError = {
            pickupZoneState.value = null
        })
    }

    /** A route opened from a notification or link. */
    fun loadRouteById(routeId: String, routeNumber: Int) {
        viewModelScope.launchTask({ repository.getRouteDetail(routeId, routeNumber, "oneWay") }, {
            route = it.route
            setSelectedRoute(IntercityRoute2().also { r -> r.routeId = routeId; r.routeNumber = routeNumber })
        }, onError = { errors.value = it })
    }

    fun loadRouteDetail(selected: IntercityRoute2) {
        showLoading()
        viewModelScope.launchTask({ repository.getRouteDetail(selected.routeId.orEmpty(), selected.routeNumber, "oneWay") }, {
            hideLoading()
            route = it.route
            vehicleTypeState.value = vehicleTypeState.value ?: it.route?.carTypeFirstToSecond?.firstOrNull()?.vehicleType
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** The fare of the chosen seats in the vehicle's price per seat, less the promo (Promo.amountOff). */
    fun loadRateDetails(context: Context) {
        val price = timeAndFare?.pricePerSeat?.let { prices ->
            prices.firstOrNull { it.currencyISO == currency } ?: prices.firstOrNull()
        }
        if (price == null) {
            etaInfo = null
            etaLoaded.value = false
            return
        }
        etaInfo = BookEta().apply {
            currencyISO = price.currencyISO
            vehicleType = vehicleTypeState.value
            etaFare = price.value * (seats ?: 0)
            promotion?.amountOff(currencyISO, etaFare!!)?.let { off ->
                promoCode = promotion!!.promotionCode
                promoAmount = off
                etaFare = etaFare!! - off
            }
        }
        etaLoaded.value = true
    }

    /**
     * A referral promo may apply: a passenger referral whose referee gets a promo not paid by the
     * driver, or a driver referral not paid by the driver.
     */
    val shouldCheckReferral: Boolean
        get() {
            val referralType = repository.getReferral()?.referralType ?: ""
            val paidByDriver = repository.getCreditInfo()?.refereeGet?.paidByDriver
            val isPromo = repository.getCreditInfo()?.refereeGet?.type == "promo"
            return (isPromo && referralType == "passenger" && paidByDriver == false) ||
                ("driver".equals(referralType, true) && repository.getReferralModel()?.paidByDriver == false)
        }

    val isNoticeEnabled: Boolean
        get() = prefs().isShareLocation()

    val hasPromoEnabled: Boolean
        get() = repository.isPromoAllowed()

    val isCustomizeWallet: Boolean
        get() = repository.getLoyaltyInfo()?.customizeWallet == true

    val isPaymentEnabled: Boolean
        get() = repository.isWalletEnabled()

    /** The route runs in one direction only. */
    val isOneWayOnly: Boolean
        get() = route?.carTypeSecondToFirst.isNullOrEmpty()

    /** The route can be booked with the saved methods only (no new card). */
    val isBookableRoute: Boolean
        get() = !isPaymentEnabled

    val paymentCards: List<PaymentCard2>
        get() = repository.getCardList(false)

    fun getPaymentMethod(type: String): PaymentMethod? = repository.getCashCard(type)

    val topUpUrl: String?
        get() = repository.getTopUpUrl()

    val paymentJson: String?
        get() = paymentCard?.let { JSONObject().put("type", it.type).toString() }

    val servicesJson: String?
        get() = additionalServices?.filter { it.active }?.joinToString(",", "[", "]") { "\"${it.id}\"" }

    fun getServerMessage(key: String): PopUpModel? =
        repository.getCurrentAccount()?.keyLanguages?.firstOrNull { it.id == key }

    /** The parameters the promo screen checks a code against (in the route's currency, that of its fare). */
    val promoParams: JSONObject?
        get() {
            val route = selectedRoute ?: return null
            return JSONObject()
                .put("bookType", "intercity")
                .put("routeId", route.routeId)
                .put("vehicleType", vehicleTypeState.value)
                .put("currencyISO", etaInfo?.currencyISO ?: currency)
        }

    fun setPromoCustomerType(type: String?) {
        promoCustomerType = type
    }

    fun loadPromotions() {
        viewModelScope.launchTask({ repository.fetchPromotions() }, {
            promoList.value = it
        }, onError = { errors.value = it })
    }

    /** Checks a typed code; its promo comes back through promoResult. */
    fun addPromoCode(code: String, context: Context) {
        val params = promoParams ?: JSONObject()
        params.put("promotionCode", code)
        showLoading()
        viewModelScope.launchTask({ repository.checkPromotionCode(params) }, {
            hideLoading()
            val promo = it.response
            if (promo != null) {
                promoResult.value = Pair("addPromoCode", promo)
            } else {
                errorEvent.value = it.messageCode
            }
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** Applies a promo from the list (promoCode: given by a link), checking it first. */
    fun applyPromoResult(promo: Promo, context: Context, promoCode: Boolean?) {
        val params = promoParams ?: JSONObject()
        params.put("promotionCode", promo.promotionCode)
        viewModelScope.launchTask({ repository.checkPromotionCode(params) }, {
            if (it.response != null) {
                promotion = it.response
                promoResult.value = Pair("checkPromotionCode", it.response)
                loadRateDetails(context)
            } else {
                errorEvent.value = it.messageCode
            }
        }, onError = { errors.value = it })
    }

    fun onAdditionalServicesResult(context: Context, data: Intent?) {
        @Suppress("UNCHECKED_CAST")
        additionalServices = data?.getSerializableExtra("additionalService") as ArrayList<AddService>?
        additionalServicesChanged.value = true
        loadRateDetails(context)
    }

    fun setLastLocation(location: Location?) {
        lastLocation = location
    }

    /** A failed payment ends the wait for it. */
    fun resetPaymentState() {
        hideLoading()
    }

    /** Asks the server again about the booking being charged (the one the last request answered); a found one is the booking made. */
    fun pollBookingStatus(showLoading: Boolean = true) {
        val bookId = chargedBookId ?: return
        if (showLoading) showLoading()
        viewModelScope.launchTask({ repository.checkBookStatus(hashMapOf<String, Any>("bookId" to bookId)) }, {
            hideLoading()
            val book = it.response
            if (it.returnCode == 1 && book != null) {
                repository.addBook(book)
                bookSuccess.value = OrderCreateResult(0, false, defaultPickUpDate != null, book)
            }
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    /** Books once a payment method is chosen (code 7 asks for a card). */
    fun validBook(context: Context, isNoShow: Boolean) {
        if (paymentCard == null) {
            errorEvent.value = 7
        } else {
            onBookValidated(context, isNoShow)
        }
    }

    /** Sends the booking; the charge's result comes back as "chargeIntercityBooking_result". */
    fun onBookValidated(context: Context, isNoShow: Boolean) {
        showLoading()
        viewModelScope.launchTask({ repository.submitOrder(buildBookRequest()) }, {
            hideLoading()
            val book = it.book
            chargedBookId = book?.bookId
            if (!it.code || book == null) {
                errorEvent.value = it.verifyResponse(context, paymentCard)
            } else {
                repository.addBook(book)
                bookSuccess.value = OrderCreateResult(0, false, defaultPickUpDate != null, book)
            }
        }, onError = {
            hideLoading()
            errors.value = it
        })
    }

    private fun buildBookRequest(): JSONObject = JSONObject()
        .put("bookType", "intercity")
        .put("routeId", selectedRoute?.routeId)
        .put("routeNumber", selectedRoute?.routeNumber)
        .put("vehicleType", vehicleTypeState.value)
        .put("pickUpTime", defaultPickUpDate?.let { DateFormatter.toIso(it) } ?: "Now")
        .put("timeRange", bookNumber)
        .put("paxNumber", seats ?: 0)
        .put("luggageNumber", luggages ?: 0)
        .put("note", noteText ?: "")
        .put("promoCode", promotion?.promotionCode ?: "")
        .put("paymentType", paymentCard?.let { PaymentCard2.cardMapping[it.type] ?: 1 })
        .put("pickup", pickupPlace?.address)
        .put("destination", destinationPlace?.address)
        .put("flightNumber", bookingState.flightNumber)

    /** Turns location sharing of the booking on or off ("updateShareLocation"). */
    fun updateShareLocationToServer(bookId: String, share: Boolean) {
        val params = JSONObject().put("bookId", bookId).put("shareLocation", share)
        viewModelScope.launchTask({ repository.fetchAppConfig(params) })
    }

    /** Pays the outstanding bookings before a new one. */
    fun payOutstanding(response: BookingListResponse) {
        val params = HashMap<String, Any>()
        params["bookIds"] = response.response?.listBooking?.mapNotNull { it.bookId } ?: emptyList<String>()
        viewModelScope.launchTask({ repository.fetchBillingStatus(params) }, {
            pollBookingStatus()
        }, onError = { errors.value = it })
    }
}
