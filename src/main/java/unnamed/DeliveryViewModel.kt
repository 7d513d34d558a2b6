/*
 * Holds the state of a delivery or shop-for-you order form and runs its server calls. The screen
 * fills the pickup, merchant and recipient slots, menu selections, card, promo and schedule;
 * callETA prices that state and makeOrder turns it into a Booking. Results reach the screen
 * through one-shot LiveEvent fields and LiveData, with loading shown and hidden around each
 * launchRequest. After an order is made, bookRequest holds its bookId, so restartPolling,
 * handleEvent and checkBook can re-fetch it and publish it through orderCreatedLiveData. The three
 * slot arrays share indices: menuDataList slot i belongs to merchant i in shop-for-you mode and to
 * recipient i otherwise.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gojo.customer.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import unnamed.Location2 as Location

/**
 * The fleet info, zone id, affiliate type and driver ids used below all come from the injected
 * BookingState.
 */
class DeliveryViewModel @Inject constructor(val tripViewModel: BookingState) :
    AppViewModel() {
    /**
     * Alert codes posted to alertLiveData: ALERT_MESSAGE when the area check in checkServiceType
     * fails, INVALID_ACCOUNT when makeOrder runs with no card chosen.
     */
    companion object {
        private const val ALERT_MESSAGE = 21
        private const val INVALID_ACCOUNT = 7
    }

    /**
     * Decides which slots carry menu data: merchants when true, recipients when false. It also
     * sends deliveryType 1 instead of 0 in the ETA request, sets jobType to shopForYou in the
     * order, and stops pickDefaultCard from adding the two cash cards.
     */
    var shopForYou: Boolean = false
    var serviceType: String? = null
    /**
     * Sent both in the ETA request and in the order's delivery info.
     */
    var cashOnPickUp: Boolean = false

    /**
     * Its code goes into the ETA request, and makeOrder copies its customer type, code, signed
     * value and info into the booking.
     */
    private var promo: Promo? = null

    var selectedCard: PaymentCard2? = null

    /**
     * Null means an immediate order, sent with pickup time "Now" and status 0; a date gives a
     * formatted pickup time and status 4.
     */
    private var scheduledDate: Date? = null

    /**
     * Set by getMenu and sent both in the ETA request and in every MenuData that makeOrder builds.
     */
    private var menuId: String = ""

    val hasNewMessage: Boolean
        get() = repository.hasNewMessage()

    val bookingCount: Int
        get() = repository.getBookingCountValue()

    val pointsBalance: Int
        get() = repository.getPointsBalanceValue()

    val lastSyncTime: Long
        get() = repository.getLastSyncTimeValue()

    /**
     * Falls back to 3 when there is no delivery feature, the same as the length of the slot arrays
     * below.
     */
    val maxRecipients: Int
        get() = repository.getDeliveryFeature()?.maxRecipientsPaxInput ?: 3

    private val locationChangeEvent = LiveEvent<ChangeLocation>()

    /**
     * The form step the screen should show; emitLocationChange sets it together with
     * locationChangeEvent.
     */
    private val stepState = LiveEvent<Int>()

    /**
     * Replaced by a fresh Booking at the start of each makeOrder; after a successful order it
     * holds the server's bookId and status, which restartPolling and handleEvent need.
     */
    private var bookRequest: Booking = Booking()

    private val menuLiveData = LiveEvent<MenuItems?>()

    /**
     * First is true if any file failed to upload; second lists what the uploads returned.
     */
    private val uploadResult = LiveEvent<Pair<Boolean, ArrayList<String>>>()

    val etaLiveData = LiveEvent<EtaResponse?>()

    val promoListLiveData = LiveEvent<PromoListResponse>()

    val promoSelectedLiveData = LiveEvent<Pair<String, Promo>>()

    val errorMessageLiveData = LiveEvent<String>()

    val alertLiveData = LiveEvent<Any>()

    val orderCreatedLiveData = LiveEvent<OrderCreateResult>()

    private var pendingRequestId: String? = null

    /**
     * Set by getNumberOfCompletedBooking, 0 until it returns and after a failure; read only by
     * isEmptyState.
     */
    private var completedBookingCount: Int = 0

    /**
     * The last ETA response; makeOrder's booking later takes its recipient fares, and
     * buildEtaRequest sends its fare.
     */
    private var eta: EtaResponse? = null

    private var pollDisposable: Disposable? = null

    var pickupLocation: Location? = null

    /**
     * Three merchant slots; null slots are skipped, and a filled slot i is sent with order i + 1.
     */
    var pickupLocations: Array<Location?> = arrayOfNulls(3)

    /**
     * Three recipient slots, numbered like pickupLocations; makeOrder requires a phone number for
     * every filled slot.
     */
    var recipientLocations: Array<Location?> = arrayOfNulls(3)

    var menuDataList: Array<ArrayList<HashMap<String, Any>>?> = arrayOfNulls(3)

    /**
     * One flag per slot; a single true flag marks the whole order as cash on delivery.
     */
    var cashOnDeliveryFlags: Array<Boolean?> = arrayOfNulls(3)

    /**
     * Regenerated on each callETA from the elapsed-realtime clock and copied into the booking, so
     * an order carries the key of the last ETA request and an empty key if none was made.
     */
    private var sessionKey: String = ""

    /**
     * shouldSkipCashFilter always returns false, so the repository is always asked with false.
     */
    val availableCards: List<PaymentCard2>
        get() = repository.getCardList(shouldSkipCashFilter())

    fun getCashCard(card: String): PaymentMethod? = repository.getCashCard(card)

    fun getAppSettings(): AppSettings? = repository.getAppSettings()

    fun setPendingRequestId(id: String?) {
        pendingRequestId = id
    }

    fun getScheduledDate(): Date? = scheduledDate

    fun setScheduledDate(date: Date?) {
        scheduledDate = date
    }

    fun getStepState(): LiveEvent<Int> = stepState

    fun getLocationChangeEvent(): LiveEvent<ChangeLocation> = locationChangeEvent

    fun getEta(): EtaResponse? = eta

    fun getPromo(): Promo? = promo

    /**
     * Builds the base query for promo checks. The pickup is pickupLocation, or merchant slot 0
     * when that is null; with neither, an empty JSONObject is returned, and checkPromoCode then
     * sends only the promotion code. The pickup's geo must be non-null or this throws. The pickup
     * time is the formatted scheduled date or "Now", and the fare comes from the last ETA, null
     * before callETA succeeds.
     */
    fun buildEtaRequest(): JSONObject {
        val pickupTime = scheduledDate?.let { DateFormatter.formatDate(it) } ?: "Now"
        val fleetId = repository.getPlatformName()
        val pickup = pickupLocation ?: pickupLocations[0] ?: return JSONObject()
        val geoCoords = pickup.geo!!
        val city = pickup.city
        val jobType = SourceApi.getPaymentTypeIcon(selectedCard)
        val etaFare = eta?.response?.etaFare
        val pointsEarn = selectedCard?.gateway

        return ProfileRequestBuilder.buildPromoRequest(
            fleetId, "", pickupTime, geoCoords, city, 2, jobType,
            etaFare, pointsEarn
        )
    }

    /**
     * Refreshes the completed-booking count and clears loading only when the base class reports it
     * is initialized and formInitialized is still true; setInitialized(false) skips both.
     */
    override fun attach(context: Context) {
        super.attach(context)
        if (isInitialized && formInitialized) {
            getNumberOfCompletedBooking()
            setLoadingState(false)
        }
    }

    /**
     * Looks up a typed promo code. On returnCode 1 the returned promo is published with the tag
     * checkPromotion; any other code shows the message resource the result names, and a failed
     * request shows the loading error.
     */
    fun addPromoCode(code: String, context: Context) {
        showLoading()

        val queries = JSONObject().apply {
            put("promoCode", code)
            put("bookFrom", "paxApp")
        }

        launchRequest(viewModelScope, {
            repository.fetchCompanyInfo(queries)
        }, { result ->
            hideLoading()
            if (result.returnCode == 1) {
                // When a referral promo applies, the promo's customer type is blanked if it
                // mentions referral; getListPromoCode applies the same rule to listed promos.
                result.response?.let { data ->
                    if (isReferralPromoApplicable()
                        && data.promoCustomerType?.contains("referral") == true
                    ) {
                        data.promoCustomerType = ""
                    }
                    promoSelectedLiveData.value = Pair("checkPromotion", data)
                }
            } else {
                errorMessageLiveData.value = context.getString(result.messageCode)
            }
        }, null) { showLoadingError() }
    }

    fun resetStep() {
        stepState.value = 0
    }


    /**
     * True only when the referral is not expired, the first 20 listed bookings are empty, and
     * there are no pending or completed bookings. Because completedBookingCount starts at 0, this
     * can read true before getNumberOfCompletedBooking returns.
     */
    val isEmptyState: Boolean
        get() = !isExpiredBooking()
                && repository.getBookList(0, 20).isEmpty()
                && repository.getPendingBookingCount() <= 0
                && completedBookingCount <= 0

    fun isExpiredBooking(): Boolean = repository.getReferralModel()?.isExpireDate() == true

    fun isCashbackEnabled(): Boolean = repository.isOnline
    /**
     * Picks the initial card. A mapped default card of an allowed type wins; otherwise the first
     * card of the filtered list is used. Types 0, 6 and 7 are always allowed, and 2 only in
     * shop-for-you mode with a cash method. In delivery mode with cash, the two local cash cards
     * are inserted first: with no matching default card, cashByRecipient is returned. With both
     * empty the result is null. removeCardsNotOfTypes is called only for its effect on
     * creditCards.
     */
    fun pickDefaultCard(): PaymentCard2? {
        val cardTypes = arrayListOf(0, 6, 7)
        val isEnabled = getCashCard("cash")
        if (shopForYou && isEnabled != null) {
            cardTypes.add(2)
        }
        val mappedCards = repository.getDefaultCard(false)
        val crossZoneCard = PaymentCard.filterByTypes(false, mappedCards, cardTypes)

        val creditCards = repository.getCardList(false)
        PaymentCard.removeCardsNotOfTypes(false, creditCards, cardTypes)
        if (isEnabled != null && !shopForYou) {
            creditCards.add(0, createCashByRecipientCard())
            creditCards.add(1, createCashBySenderCard())
        }

        if (crossZoneCard != null) {
            return crossZoneCard

        }
        if (creditCards.isNotEmpty()) {
            return creditCards[0]
        }
        return crossZoneCard

    }

    /**
     * stepState is set before locationChangeEvent, so its observers are notified first.
     */
    fun emitLocationChange(change: ChangeLocation, step: Int) {
        stepState.value = step
        locationChangeEvent.value = change
    }

    fun isPaymentMethodAvailable(): Boolean = repository.isWalletEnabled()

    /**
     * Re-fetches one booking by id. On returnCode 200 with a booking, it stores it and publishes
     * it as created, marked scheduled when requestType is 4. Other results and failures publish
     * nothing, so polling just tries again on the next tick.
     */
    fun checkBook(bookId: String, requestType: Int) {
        val params = HashMap<String, Any>()
        params["bookId"] = bookId

        launchRequest(viewModelScope, {
            this.repository.fetchNearbyCars(params)
        }, { result ->
            hideLoading()
            val booking = result.response
            if (result.returnCode == 200 && booking != null) {
                repository.addBook(booking)
                orderCreatedLiveData.value = OrderCreateResult(
                    R.string.your_order_create_success,
                    booking.dispatchImmediate,
                    requestType == 4, booking
                )
            }
        }, null, null)
    }

    fun isCorporateEnabled(): Boolean = repository.isVerifiedPhone()

    /**
     * Does nothing until an order has a bookId. The first check comes 7 seconds after the start,
     * so the 50 checks span about 350 seconds; errors from the timer are ignored.
     */
    fun restartPolling(isShowLoading: Boolean = true) {

        val bookId = bookRequest.bookId ?: return
        val requestType = bookRequest.status

        if (isShowLoading) showLoading()

        // Any earlier poll is disposed first so only one runs at a time; the new one is also
        // passed to addDisposable along with being kept in pollDisposable.
        if (pollDisposable?.isDisposed == false) {
            pollDisposable?.dispose()
        }

        // Re-checks the booking every 7 seconds, at most 50 times
        val polling = Observable.intervalRange(
            0, 50, 7000, 7000,
            TimeUnit.MILLISECONDS
        )
            .subscribe({ checkBook(bookId, requestType) }, {})
            .also {
                addDisposable(it)
            }

        pollDisposable = polling
    }

    fun isPromoAllowed(): Boolean = repository.isPromoAllowed()

    /**
     * Validates a promo against the current order by adding its code to buildEtaRequest; it does
     * nothing when the code is null. On returnCode 1 the promo is published with the tag
     * checkPromotionCode. On any other code, an automatic check (auto true) recalculates the ETA
     * instead of showing an error, 427 shows the profile warning with the promo's value, and other
     * codes show the result's message.
     */
    fun checkPromoCode(promo: Promo, context: Context, auto: Boolean?) {
        if (promo.promotionCode != null) {
            showLoading()
            val queries = buildEtaRequest().put("promotionCode", promo.promotionCode)

            launchRequest(viewModelScope, {
                repository.checkPromoCode(queries)
            }, { response ->
                hideLoading()
                val returnCode = response.returnCode
                if (returnCode != 1) {
                    if (auto == true) {
                        callETA(context)
                    } else if (returnCode == 427) {
                        errorMessageLiveData.value = context.getString(
                            R.string.warning_profile_not_verify,
                            promo.allValue(context)
                        )
                    } else {
                        errorMessageLiveData.value = context.getString(response.messageCode)
                    }
                } else {
                    promoSelectedLiveData.value = Pair("checkPromotionCode", promo)
                }
            }, null) { showLoadingError() }
        }
    }

    /**
     * Prices the current order. It returns without a request when there is no service type, no
     * fleet info, or no delivery vehicle of that type. Each call makes a new sessionKey. On
     * success the response is both published and kept in eta. On failure etaLiveData is fired
     * through call() and eta keeps its previous value.
     */
    fun callETA(context: Context) {
        val serviceType = serviceType ?: return
        val fleet = tripViewModel.getFleetInfo().value ?: return
        val vehicle =
            fleet.getVehicleNearByType(serviceType, FleetInfo2.ServiceType.DELIVERY) ?: return

        val etaRequestBody = HashMap<String, Any?>()
        sessionKey = SystemClock.elapsedRealtimeNanos().toString()

        val header = repository.getHeaders()
        val pickupTime = scheduledDate?.let { DateFormatter.formatDate(it) } ?: "Now"

        etaRequestBody["fleetId"] = header["fleetId"]
        etaRequestBody["userId"] = header["userId"]
        etaRequestBody["menuId"] = menuId
        etaRequestBody["bookFrom"] = context.getString(R.string.app_name)
        etaRequestBody["vehicleTypeId"] = vehicle.vehicleType
        etaRequestBody["deliveryType"] = if (shopForYou) 1 else 0
        etaRequestBody["sessionKey"] = sessionKey
        etaRequestBody["cashOnPickUp"] = cashOnPickUp
        etaRequestBody["jobType"] = "delivery"
        etaRequestBody["paymentMethod"] = SourceApi.getPaymentTypeIcon(selectedCard)

        promo?.also {
            etaRequestBody["promoCode"] = it.promotionCode
        }

        pickupLocation?.also {
            etaRequestBody["pickup"] = it
        }

        etaRequestBody["pickupTime"] = pickupTime
        val restaurantMaps = ArrayList<HashMap<String, Any>>()

        // Merchants are sent only if a slot is filled, and gaps keep their numbering: merchants in
        // slots 0 and 2 go as order 1 and 3. Menu data rides with merchants only in shop-for-you
        // mode.
        if (pickupLocations.any { it != null }) {
            for (i in pickupLocations.indices) {
                val pickupLoc = pickupLocations[i] ?: continue
                val map = pickupLoc.toHashMapGson()
                map["order"] = i + 1

                val menu = menuDataList[i]
                if (isShopForYou() && menu != null) {
                    map["menuData"] = menu
                }
                restaurantMaps.add(map)
            }
            etaRequestBody["merchants"] = restaurantMaps
        }

        val recipientMaps = ArrayList<HashMap<String, Any>>()

        // Recipients follow the same numbering, and take the menu data when not in shop-for-you
        // mode.
        if (recipientLocations.any { it != null }) {
            for (i in recipientLocations.indices) {
                val recipientLoc = recipientLocations[i] ?: continue
                val map = recipientLoc.toHashMapGson()
                map["order"] = i + 1

                val menu = menuDataList[i]
                if (!isShopForYou() && menu != null) {
                    map["menuData"] = menu
                }
                recipientMaps.add(map)
            }
            etaRequestBody["recipients"] = recipientMaps
        }

        launchRequest(viewModelScope, {
            repository.fetchDriverRatings(etaRequestBody)
        }, { response ->
            etaLiveData.value = response
            setEta(response)
        }, null) {
            etaLiveData.call()
        }
    }

    fun setEta(eta: EtaResponse?) {
        this.eta = eta
    }

    fun shouldSkipCashFilter(): Boolean = false

    /**
     * The fleet currency's iso field, or USD when the fleet info, currency object or field is
     * missing.
     */
    fun currency(): String {
        return (tripViewModel.getFleetInfo().value?.currency?.asJsonObject?.get("iso")?.asString)
            ?: "USD"
    }

    /**
     * Empty unless isCorporateEnabled, which checks for a verified phone.
     */
    fun corporateId(): String =
        if (isCorporateEnabled()) repository.getCorporateId() else ""

    fun isWalletCustomized(): Boolean = repository.getLoyaltyInfo()?.customizeWallet == true

    /** The image server the payment method's logo is loaded from. */
    fun getDisplayConfig(): String? = prefs().getServerImage()

    /**
     * True in two cases. The first is a "passenger" referral (exact match) whose referee reward
     * has type promo and paidByDriver false. The second is a "driver" referral (any case) whose
     * referral model has paidByDriver false. A null paidByDriver matches neither, since both
     * checks compare with false.
     */
    fun isReferralPromoApplicable(): Boolean {
        val referralType = repository.getReferral()?.referralType ?: ""

        val paidByDriver = repository.getCreditInfo()?.refereeGet?.paidByDriver
        val isPromo = repository.getCreditInfo()?.refereeGet?.type?.equals("promo")
        return (isPromo == true && referralType == "passenger" && paidByDriver == false)
                || ("driver".equals(
            referralType,
            true
        )
                && repository.getReferralModel()?.paidByDriver == false)
    }

    fun isShopForYou(): Boolean {
        return shopForYou
    }

    fun isLocationRequired(): Boolean = repository.isUpgradable()

    /**
     * Builds the Booking from the form and sends it. It stops early: with INVALID_ACCOUNT when no
     * card is chosen, silently when no vehicle resolves, and with a location change to step 1 when
     * the pickup or any recipient lacks a phone, so the screen can ask for it. Merchant slots need
     * no phone.
     */
    fun makeOrder(context: Context) {
        if (selectedCard == null) {
            alertLiveData.value = INVALID_ACCOUNT
            return
        }
        val serviceType = serviceType
        val vehicle = if (serviceType != null) {
            tripViewModel.getFleetInfo().value
                ?.getVehicleNearByType(serviceType, FleetInfo2.ServiceType.DELIVERY)
        } else {
            null
        } ?: return

        // bookRequest is replaced before the checks below, so after an early return it has no
        // bookId, and restartPolling and handleEvent then do nothing.
        bookRequest = Booking()
        val deliveryInfo = DeliveryInfo()
        val pickup = DeliveryInfo.DeliveryParty()
        pickup.address = pickupLocation
        pickup.name = pickupLocation?.customerName
        pickup.phone = pickupLocation?.customerPhone
        deliveryInfo.pickup = pickup

        // A null pickup passes this check, and the order goes on without one.
        if (pickupLocation != null && pickupLocation?.customerPhone.isNullOrEmpty()) {
            emitLocationChange(ChangeLocation(pickupLocation, ChangeLocation.PICK_UP, null), 1)
            return
        }

        if (pickupLocations.any { it != null }) {
            val merchants = ArrayList<DeliveryInfo.DeliveryParty>()
            for (i in pickupLocations.indices) {
                val merchantLoc = pickupLocations[i] ?: continue
                val stop = DeliveryInfo.DeliveryParty()
                stop.order = i + 1
                stop.address = merchantLoc
                stop.name = merchantLoc.customerName
                stop.phone = merchantLoc.customerPhone

                val menu = menuDataList[i]
                if (isShopForYou() && menu != null) {
                    val menuData = DeliveryInfo.MenuData()
                    menuData.menuId = menuId
                    menuData.selectedItems = menu
                    stop.menuData = menuData
                }
                merchants.add(stop)
            }
            deliveryInfo.merchants = merchants
        }

        if (recipientLocations.any { it != null }) {
            val recipients = ArrayList<DeliveryInfo.DeliveryParty>()
            for (i in recipientLocations.indices) {
                val recipientLoc = recipientLocations[i] ?: continue
                // A recipient without a phone number has to be completed first
                if (recipientLoc.customerPhone.isNullOrEmpty()) {
                    // The type is the slot index plus 2, so slot 0 is RECIPIENT and slot 2 is
                    // reported as 4.
                    emitLocationChange(ChangeLocation(recipientLoc, i + 2, menuDataList[i]), 1)
                    return
                }
                val stop = DeliveryInfo.DeliveryParty()
                stop.order = i + 1
                stop.address = recipientLoc
                stop.name = recipientLoc.customerName
                stop.phone = recipientLoc.customerPhone

                val menu = menuDataList[i]
                if (!isShopForYou() && menu != null) {
                    val menuData = DeliveryInfo.MenuData()
                    menuData.menuId = menuId
                    menuData.selectedItems = menu
                    stop.menuData = menuData
                }
                recipients.add(stop)
            }
            deliveryInfo.recipients = recipients
        }

        // One true flag among the three slots is enough.
        deliveryInfo.cashOnDelivery = cashOnDeliveryFlags.any { it == true }
        deliveryInfo.cashOnPickUp = cashOnPickUp
        bookRequest.deliveryInfo = deliveryInfo
        bookRequest.vehicleTypeRequest = vehicle.vehicleType
        bookRequest.vehicleImageRequest = vehicle.iconVehicle
        bookRequest.fleetId = repository.getPlatformName()
        bookRequest.sessionKey = sessionKey

        // Status 4 marks a scheduled order and 0 an immediate one; handleOrderResponse and
        // checkBook read it back as the scheduled flag.
        val scheduled = scheduledDate
        bookRequest.pickUpTime = if (scheduled != null) {
            bookRequest.status = 4
            DateFormatter.formatDate(scheduled)
        } else {
            bookRequest.status = 0
            "Now"
        }

        // promoValue is the promo's value for the order currency with a leading minus sign, e.g.
        // "-5" for a value of "5".
        val promo = promo
        val currency = currency()
        if (promo != null) {
            bookRequest.promoCustomerType = promo.promoCustomerType
            bookRequest.promo = promo.promotionCode
            bookRequest.promoValue = String.format("-%s", promo.getValue(currency))
            bookRequest.promoInfo = promo.toPromoInfo(currency)
        }
        // Runs before gateway is read below, because that check uses the booking with the card
        // already applied.
        PaymentCard.fillBooking(selectedCard, bookRequest)
        bookRequest.bookFrom = context.getString(R.string.app_name)
        bookRequest.jobType = if (shopForYou) "shopForYou" else "delivery"

        // Only the two named gateways get a wallet-app-installed flag; other gateways leave it
        // unset.
        val gateway = bookRequest.gateway
        if (gateway == "PayTM") {
            bookRequest.walletAppInstalled = PermissionUtils.isPaytmInstalled(context)
        } else if (gateway == "Vipps") {
            bookRequest.walletAppInstalled = PermissionUtils.isVippsInstalled(context)
        }

        // The Booking is written with its own Gson serializer and parsed back into the JSONObject
        // that makeOrder sends.
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Booking::class.java, Booking.Serializer())
            .create()
        val queries = JSONObject(gson.toJson(bookRequest))
        showLoading()

        launchRequest(viewModelScope, {
            repository.makeOrder(queries)
        }, { response ->
            handleOrderResponse(context, response)
        }, null) { showLoadingError() }
    }

    /**
     * Stops any running poll first. On failure, whatever verifyResponse returns is posted as the
     * alert. On success, the server's fields are copied into bookRequest, which then is stored and
     * published.
     */
    fun handleOrderResponse(context: Context, response: BookingEvent) {
        hideLoading()

        if (pollDisposable?.isDisposed == false) {
            pollDisposable?.dispose()
        }

        // The response must carry a book when code is true, because it is dereferenced after the
        // check.
        if (!response.code) {
            alertLiveData.value = response.verifyResponse(context, selectedCard)
            return
        }
        val book = response.book!!

        // Without an ETA on the returned book, the currency falls back to the fleet currency and
        // meetDriverFee is left unset.
        val bookETA = book.bookETA
        if (bookETA != null) {
            bookRequest.bookETA = bookETA
            bookRequest.meetDriverFee = bookETA.meetDriverFee
            bookRequest.currencyISO = bookETA.currencyISO
        } else {
            bookRequest.currencyISO = currency()
        }
        // Recipient fares come from the last callETA result, null if none succeeded.
        bookRequest.recipientsFare = eta?.response?.recipients
        bookRequest.sameZone = true
        bookRequest.crossZone = true
        bookRequest.dispatchImmediate = book.dispatchImmediate
        bookRequest.dispatchRideSharing = book.dispatchRideSharing
        bookRequest.bookId = book.bookId
        bookRequest.pickUpTime = book.pickUpTime
        bookRequest.pickup = book.pickup
        bookRequest.createdTime = DateFormatter.formatDateTime(Date())
        // Status is 4 for a scheduled order and 0 otherwise, and sets the scheduled flag passed below.
        bookRequest.status = if (scheduledDate != null) 4 else 0
        // The delivery info built locally in makeOrder is kept unless the server returns its own.
        if (book.deliveryInfo != null) {
            bookRequest.deliveryInfo = book.deliveryInfo
        }
        repository.addBook(bookRequest)
        orderCreatedLiveData.value = OrderCreateResult(
            R.string.your_order_create_success,
            book.dispatchImmediate,
            bookRequest.status == 4, bookRequest
        )
    }

    /**
     * Location types above MERCHANT (recipients) advance without a check. For a pickup or
     * merchant, the service area is checked first, and a location without coordinates does
     * nothing. It advances only on returnCode 1 with at least one vehicle type and a DELIVERY
     * menu; any other result posts ALERT_MESSAGE. Request failures are not handled here.
     */
    fun checkServiceType(changeLocation: ChangeLocation, successStep: Int) {
        if (changeLocation.typeLocation > ChangeLocation.MERCHANT) {
            emitLocationChange(changeLocation, successStep)
            return
        }
        val latLng: LatLng = changeLocation.location?.latLng ?: return
        val data = JSONObject()
        val geo = JSONArray()
        // geo is sent longitude first, then latitude.
        geo.put(latLng.longitude)
        geo.put(latLng.latitude)

        data.put("geo", geo)
        data.put("ty", serviceType)
        data.put("corporateId", corporateId())
        data.put("typeAffiliateId", tripViewModel.getTypeAffiliateId())
        // The driver ids string is parsed as a JSON array, so it must hold valid JSON whenever it
        // is non-empty.
        if (!TextUtils.isEmpty(tripViewModel.getDriverIds())) {
            data.put("di", JSONArray(tripViewModel.getDriverIds()))
        }

        launchRequest(viewModelScope, {
            repository.fetchServiceTypes(data)
        }, { result ->
            if (result.returnCode == 1 && result.result?.vehicleTypes?.isEmpty() == false) {
                if (result.result!!.menuTypes.contains(FleetInfo2.MenuType.DELIVERY)) {
                    emitLocationChange(changeLocation, successStep)
                } else {
                    alertLiveData.value = ALERT_MESSAGE
                }
            } else {
                alertLiveData.value = ALERT_MESSAGE
            }
        }, null, null)
    }

    /**
     * Loads the credit info for the current currency and emits it only when it is over the credit
     * limit for the current tracking info, after tagging its response with currency and zone.
     * Otherwise it emits null. Loading is shown only while the request runs.
     */
    fun getListOutStandingReceipt(): LiveData<BookingListResponse?> = liveData {
        showLoading()

        val parameter = ProfileRequestBuilder.buildCurrencyParams(currency())

        val creditInfo = networkBoundResource {
            repository.fetchCouponList(parameter)
        }

        hideLoading()

        if (creditInfo != null && creditInfo.isOverCreditLimit(
                repository.getTrackingInfo(),
                currency()
            )
        ) {
            creditInfo.apply {
                response?.mCurrency = currency()
                response?.mZoneId = tripViewModel.getZoneId()
            }
            emit(creditInfo)
        } else {
            emit(null)
        }
    }

    fun getUploadResult(): LiveEvent<Pair<Boolean, ArrayList<String>>> = uploadResult

    fun setStepThree() {
        stepState.value = 3
    }

    /**
     * Stores the card's token with the repository: the local token for a normal card and the cross
     * token for a cross-zone card. The matching token must be non-null or this throws.
     */
    fun selectPaymentCard(card: PaymentCard2) {
        if (!card.isCrossZone) {
            repository.setUserState(card.localToken!!)
        } else {
            repository.setCrossToken(card.crossToken!!)
        }
    }

    /**
     * Uploads the files one at a time on the IO dispatcher and posts the result on the main
     * thread.
     */
    fun uploadFile(data: ArrayList<Any?>) {
        showLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val description = RequestBody.create("image/png".toMediaType(), "multipart-formdata")
            val response = ArrayList<String>()
            val error = ArrayList<Boolean>()
            repeat(data.size) {
                // A null item throws; items that are not files and missing files are skipped
                // without counting as failures.
                val item = data[it]!!
                if (item is File && item.exists()) {
                    val body = RequestBody.create("image/png".toMediaType(), item)
                    val part = MultipartBody.Part.createFormData("files", item.name, body)
                    // A file is deleted only after its upload succeeds; a failed one is kept and
                    // marked. For example, three files with the second failing give (true, the
                    // names returned for the first and third).
                    try {
                        response.addAll(repository.uploadFiles(part, description))
                        item.delete()
                    } catch (e: Throwable) {
                        error.add(true)
                    }
                }
            }
            withContext(Dispatchers.Main) {
                hideLoading()
                uploadResult.value = Pair(error.any { it }, response)
            }
        }
    }

    /**
     * Loads the promotions list and blanks the referral marker when a referral promo applies. On
     * failure, when callEta is set and a context is given, the ETA is recalculated anyway before
     * the loading error is shown.
     */
    fun getListPromoCode(callEta: Boolean, context: Context?) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.fetchPromotions()
        }, { result ->
            hideLoading()
            if (isReferralPromoApplicable()) {
                result.list?.let { promotions ->
                    for (promotion in promotions) {
                        if (promotion.promoCustomerType?.contains("referral") == true) {
                            promotion.promoCustomerType = ""
                        }
                    }
                }
            }
            promoListLiveData.value = result
        }, null) {
            if (callEta && context != null) {
                callETA(context)
            }
            showLoadingError()
        }
    }

    fun setPromo(promo: Promo?) {
        this.promo = promo
    }

    fun getMenuItems(): LiveEvent<MenuItems?> = menuLiveData

    fun getMenu(id: String) {
        showLoading()

        // menuId is set before the request, so later ETA requests and orders use the new id even
        // if the menu fails to load.
        menuId = id

        launchRequest(viewModelScope, {
            repository.fetchCategories(id, currency())
        }, { response ->
            hideLoading()
            // Posted rather than set; on failure menuLiveData is fired through call() so the
            // screen still hears back.
            menuLiveData.postValue(response.data)
        }, null) {
            showLoadingError()
            menuLiveData.call()
        }
    }

    /**
     * Built locally rather than fetched: the token and card type carry the same string.
     * pickDefaultCard puts this card and the sender card first in delivery mode.
     */
    fun createCashByRecipientCard(): PaymentCard {
        val card = PaymentCard()
        card.localToken = "cashByRecipient"
        card.cardType = "cashByRecipient"
        card.type = 17
        return card
    }

    fun createCashBySenderCard(): PaymentCard {
        val card = PaymentCard()
        card.localToken = "cashBySender"
        card.cardType = "cashBySender"
        card.type = 16
        return card
    }

    /**
     * typeLocation is PICK_UP, MERCHANT, or RECIPIENT plus the recipient slot index (makeOrder
     * sends i + 2). packageInfo carries that slot's menu data.
     */
    data class ChangeLocation(
        var location: Location?,
        val typeLocation: Int,
        var packageInfo: ArrayList<HashMap<String, Any>>?,
    ) :
        Serializable {
        companion object {
            const val PICK_UP = 0
            const val MERCHANT = 1
            const val RECIPIENT = 2
        }
    }

    // The order screen (PlaceOrderFragment and its listeners) calls these under its own names.

    /** The outstanding receipts last loaded by getOutstandingBookingsLiveData. */
    private var outstandingReceipts: BookingListResponse? = null

    fun getBookingState(): BookingState = tripViewModel

    fun getPackageInfos(): Array<ArrayList<HashMap<String, Any>>?> = menuDataList

    /** The merchant slots of a shop-for-you order. */
    fun getSuperHelperLocations(): Array<Location?> = pickupLocations

    /** The extra destinations of a delivery are its recipients. */
    fun getExtraDestinations(): Array<Location?> = recipientLocations

    fun isCashOnPickUp(): Boolean = cashOnPickUp

    /** Cleared when a new vehicle type resets the order's stops; attach then leaves the counts as they are. */
    private var formInitialized = true

    fun setInitialized(initialized: Boolean) {
        formInitialized = initialized
    }

    fun isCopEnabled(): Boolean = cashOnPickUp

    fun setSuperHelper(superHelper: Boolean) {
        shopForYou = superHelper
    }

    fun setVehicleType(vehicleType: String?) {
        serviceType = vehicleType
    }

    /**
     * Has no effect while no promo is set.
     */
    fun setPromoType(promoType: String?) {
        promo?.promoCustomerType = promoType
    }

    fun getCurrentPaymentCard(): PaymentCard2? = selectedCard

    fun getDefaultPaymentCard(): PaymentCard2? = pickDefaultCard()

    fun getPaymentMethods(): List<PaymentCard2> = availableCards

    fun hasPaymentMethods(): Boolean = isPaymentMethodAvailable()

    fun isAutoAssignEnabled(): Boolean = isPaymentMethodAvailable()

    fun hasReferralPromo(): Boolean = isReferralPromoApplicable()

    fun getCurrencyCode(): String = currency()

    fun getUserInfo(): UserInfo? = repository.getUserInfo()

    /** How addresses are shortened for display (the fleet's address setting). */
    fun getAddressFormat(): Int = prefs().getGoogleAddress()

    /** The fleet's message configured under the key, if any. */
    fun getAlert(key: String): PopUpModel? = repository.getCurrentAccount()?.keyLanguages?.firstOrNull { it.id == key }

    fun getOutstandingReceipts(): BookingListResponse? = outstandingReceipts

    /**
     * Each emission, null included, is also cached in outstandingReceipts, so
     * getOutstandingReceipts returns the latest value seen by an observer.
     */
    fun getOutstandingBookingsLiveData(): LiveData<BookingListResponse?> =
        getListOutStandingReceipt().map { it.also { receipts -> outstandingReceipts = receipts } }

    fun validatePromo(promo: Promo, context: Context, applyAll: Boolean?) = checkPromoCode(promo, context, applyAll)

    fun fetchPromoList(callEta: Boolean, context: Context?) = getListPromoCode(callEta, context)

    fun callEta(context: Context) = callETA(context)

    /** A server event of the order: the order made last is checked again at once. */
    fun handleEvent(context: Context, event: DeliveryEvent) {
        // Returns when no order has a bookId; otherwise re-fetches with the status recorded by
        // makeOrder, so 4 marks it scheduled.
        val bookId = bookRequest.bookId ?: return
        checkBook(bookId, bookRequest.status)
    }

    /** Shows the last ETA again (its fare details). */
    fun requestSocketEta() {
        // Publishes the stored ETA, which is null if no ETA request has succeeded.
        etaLiveData.value = eta
    }

    fun placeOrder(context: Context) = makeOrder(context)

    /**
     * Does nothing when no poll has started; a later restartPolling starts a new one.
     */
    fun stopPolling() {
        pollDisposable?.dispose()
    }

    /**
     * Stores the server's completed count for isEmptyState; a missing count or a failed request
     * gives 0.
     */
    fun getNumberOfCompletedBooking() {
        launchRequest(viewModelScope, {
            repository.fetchBookRequests()
        }, { response ->
            completedBookingCount = response.completed ?: 0
        }, null) {
            completedBookingCount = 0
        }
    }
}
