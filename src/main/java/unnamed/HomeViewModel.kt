package unnamed

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonArray
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.mivitra.mapprovider.map.QUpMap
import com.ralvalix.pegasus.ui.location.LocationActivity
import java.io.IOException
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The view model of the home screen and of booking a ride: the booking form being put together
 * (bookingForm, shared with the other booking screens), the options of the ride (paymentNavigator),
 * and the lists the home tabs show (bookings, notifications, cards, wallet).
 */
open class HomeViewModel @Inject constructor(
    private val form: BookingState,
    val paymentNavigator: RequestState
) : AppViewModel() {

    /** Three texts handed on together: a Stripe client secret, a redirect URL and the booking id. */
    class TextTriple(private val clientSecret: String?, private val url: String?, private val bookId: String?) {
        fun getClientSecret(): String? = clientSecret
        fun getUrl(): String? = url
        fun getBookId(): String? = bookId
    }

    /** The fields of an address message: the address, its note, and a message to show instead. */
    class AddressFields(private val first: String?, private val second: String?, private val third: String?) {
        fun getFirst(): String? = first
        fun getSecond(): String? = second
        fun getThird(): String? = third
    }

    /** The support contacts the account tab lists. */
    class SocialSettings(
        val phone: String? = null,
        val email: String? = null,
        val telegram: String? = null,
        val whatsapp: String? = null,
        val messenger: String? = null,
        val intercom: String? = null,
        val intercomURL: String? = null
    )

    /** The quests page: shown when available on the passenger app and given a URL. */
    class RideConfig(val availableOnPax: Boolean = false, val urlOfPax: String? = null)

    /** The voucher menu of the account tab, and where vouchers are redeemed. */
    class VoucherOptions(val isActive: Boolean = false, val url: String? = null)

    /** Calls to the fleet's call centre (fleet setting "voip"). */
    class VoipSettings(val callCC: Boolean = false, val callCCVoip: Boolean = false, val sipCC: String? = null)

    /** The fleet's general settings the home screens read. */
    class GeneralSettings(
        val insurance: Boolean = false,
        val banner: UserInfo.ConfigFlag? = null,
        val overseas: Boolean = false
    )

    // region booking form

    /** The booking being put together, under each name the screens read it by. */
    val bookingForm: BookingState
        @JvmName("bookingForm") get() = form

    fun getBookingForm(): BookingState = form

    val bookingInfo: BookingState
        get() = form

    val bookingState: BookingState
        @JvmName("bookingState") get() = form

    fun getBookingState(): BookingState = form

    fun bookingData(): BookingState = form

    fun getBookingRequest(): BookingState = form

    var shouldRefresh = false

    /** The booking model event that came before the booking screen was ready to apply it. */
    var pendingBookingModelEvent: BookingModel? = null

    /** The error code of a booking the server put on hold (see showErrorDialog). */
    var pendingStatus: String = ""

    private var firstLoad = true
    private var canBook = true
    /** A booking request is on its way: no other is sent until it is answered. */
    private var requesting = false
    private var previewMode = false
    private var lastLocation: Location? = null
    private var fcmModel: FcmModel? = null

    // endregion

    // region what the booking screen observes

    val userInfoLive = LiveData2<ServiceInfo>()
    val statusCode = LiveData2<Int>()
    val toastVisible = LiveData2<Boolean>()
    val destinationState = LiveData2<Location2>()
    val autoRefresh = LiveData2<Boolean>()
    val errorMessage = LiveData2<String>()
    val estimateState = LiveData2<BookEta>()
    val carPrice = LiveData2<JsonElement>()
    val adLiveData = LiveData2<DriverUpdate>()
    val secondaryAlerts = LiveEvent<Any>()
    val driversData = LiveData2<JsonArray>()
    val isLoading = LiveData2<Boolean>()
    val warningLiveData = LiveData2<Pair<String, Promo>>()
    val alerts = LiveData2<Any>()
    val loadingLiveData = LiveData2<Boolean>()
    val dialogState = LiveData2<OrderCreateResult>()
    val processing = LiveData2<Boolean>()
    val driverPanel = LiveData2<Offer>()
    val activeAlerts = LiveData2<Any>()
    val uiEvent = LiveData2<Int>()
    val promoLiveData = LiveData2<Boolean>()
    val selectedVehicle = LiveData2<VehicleType>()
    private val statusLiveData = LiveData2<Int>()
    private val titleLiveData = LiveData2<Pair<Int?, String?>>()
    private val bookEtaData = LiveData2<BookEta>()
    val etaResult = LiveData2<BookEtaResponse>()

    fun estimateState(): LiveData2<BookEta> = estimateState

    fun bookingStatus(): LiveData2<Int> = statusLiveData

    fun titleState(): LiveData2<Pair<Int?, String?>> = titleLiveData

    fun getBookEtaData(): LiveData2<BookEta> = bookEtaData

    // endregion

    // region lists of the home tabs

    val cardsLiveData = LiveData2<MutableList<Booking>>()
    val pagedBookings = LiveData2<MutableList<Booking>>()
    private val bookingList = LiveData2<List<Booking>>()
    private val notificationLive = LiveData2<ArrayList<InboxItem>>()
    private val busy = LiveData2<Boolean>()
    private val ccInfo = LiveData2<DeleteResponse>()
    private val cards = LiveData2<WalletInfoResponse>()
    private val promoResult = LiveData2<PromoResponse>()
    private val transactionsUpdated = LiveData2<ApiResponse>()
    private val trips = ArrayList<Booking>()

    val recentTrips: List<Booking>
        @JvmName("recentTrips") get() = trips

    fun getRecentTrips(): List<Booking> = trips

    fun getBookingList(): LiveData2<List<Booking>> = bookingList

    fun getNotificationLive(): LiveData2<ArrayList<InboxItem>> = notificationLive

    fun getBusy(): LiveData2<Boolean> = busy

    fun getCcInfo(): LiveData2<DeleteResponse> = ccInfo

    fun getCards(): LiveData2<WalletInfoResponse> = cards

    fun getPromoResult(): LiveData2<PromoResponse> = promoResult

    fun getTransactionsUpdated(): LiveData2<ApiResponse> = transactionsUpdated

    /** The bookings page by page; page 0 (not a load-more) starts the list over. */
    fun loadCardPage(page: Int, pageSize: Int, isLoadMore: Boolean = false) {
        launchRequest(viewModelScope, { repository.fetchBooksPaged(page, pageSize) }, {
            if (!isLoadMore) trips.clear()
            trips.addAll(it)
            bookingList.value = it
        }, onError = { bookingList.postNull() })
    }

    fun loadDrivers(page: Int, pageSize: Int, isLoadMore: Boolean = false) {
        launchRequest(viewModelScope, { repository.fetchBooksPaged(page, pageSize) }, {
            if (!isLoadMore) trips.clear()
            trips.addAll(it)
            cardsLiveData.value = it.toMutableList()
        }, onError = { cardsLiveData.postNull() })
    }

    fun loadBookingsPage(page: Int, pageSize: Int, isLoadMore: Boolean = false) {
        launchRequest(viewModelScope, { repository.getListIntercity(page, pageSize) }, {
            if (!isLoadMore) trips.clear()
            trips.addAll(it)
            pagedBookings.value = it.toMutableList()
        }, onError = { pagedBookings.postNull() })
    }

    /** Drops the bookings loaded so far, before a reload from the first page. */
    fun clearPendingRequest() {
        trips.clear()
    }

    fun clearTripCache() = clearPendingRequest()

    fun cancelPendingOffer() = clearPendingRequest()

    /** The fleet's simple menu: activity, payment and inbox open from the account menu as screens of their own. */
    fun isBookingActive(): Boolean = isTabMenuHidden()

    fun isTripInProgress(): Boolean = repository.isTripOngoing()

    fun isTripActiveInCity(): Boolean = repository.isInRide()

    fun hasActiveBooking(): Boolean = form.hasActiveBooking()

    fun loadNotifications(offset: Int, pageSize: Int, isLoadMore: Boolean) {
        busy.value = true
        val params = HashMap<String, Any>()
        params["from"] = offset
        params["size"] = pageSize
        launchRequest(viewModelScope, { repository.getListInbox(params) }, {
            busy.value = false
            val items = if (isLoadMore) ArrayList(notificationLive.value ?: ArrayList()) else ArrayList()
            it.list?.let { list -> items.addAll(list) }
            notificationLive.value = items
        }, onError = { busy.value = false })
    }

    fun deleteNotifications(ids: List<String>, onDone: (() -> Unit)?) {
        val params = JSONObject()
        params.put("ids", JSONArray(ids))
        // the list comes again from the server, without the deleted messages
        launchRequest(viewModelScope, { repository.deleteInboxList(params) }, {
            onDone?.invoke()
            loadNotifications(0, 20, false)
        })
    }

    fun setHasUnread(hasUnread: Boolean) {
        repository.setHasUnreadInbox(hasUnread)
    }

    fun refreshIfReady(): Boolean {
        if (!shouldRefresh) return false
        shouldRefresh = false
        return true
    }

    // endregion

    // region account, fleet and settings

    fun getAccount(): UserInfo? = repository.getCurrentAccount()

    fun getUserInfo(): UserInfo? = repository.getUserInfo()

    val userName: String
        @JvmName("userName") get() = fullName()

    fun getUserName(): String = fullName()

    fun getUserPhone(): String? = customerPhone()

    val fleetName: String
        get() = fleetName()

    fun getPhoneNumber(): String? = customerPhone()

    /** The fleet's settings, as they came with the account. */
    private val fleet: FleetInfo3?
        get() = repository.getCurrentAccount()?.fleetInfo

    private val gson = Gson()

    /** A settings block of the fleet (a JSON object) read into the given model; null when unset. */
    private fun <T> fleetSetting(element: JsonElement?, type: Class<T>): T? =
        if (element == null || !element.isJsonObject) null else gson.fromJson(element, type)

    fun getCompanyName(): String? = fleet?.name

    fun getDriverPhone(): String? = fleet?.phone

    fun getPaymentToken(): String? = prefs().getDetailAccountUser()?.accessToken

    fun getSipCc(): String? = fleetSetting(fleet?.voip, VoipSettings::class.java)?.sipCC

    fun isCallCcEnabled(): Boolean = fleetSetting(fleet?.voip, VoipSettings::class.java)?.callCC == true

    fun isCallCCVoipEnabled(): Boolean = fleetSetting(fleet?.voip, VoipSettings::class.java)?.callCCVoip == true

    /** The fleet's insurance (emergency contacts) feature, from its stored general settings. */
    fun isInsuranceActive(): Boolean = prefs().getGeneralSetting()?.insurance == true

    /** The booking screen's banner (shown while enabled). */
    fun getBanner(): UserInfo.ConfigFlag? = fleetSetting(fleet?.generalSetting, GeneralSettings::class.java)?.banner

    fun isOverseasMode(): Boolean = fleetSetting(fleet?.generalSetting, GeneralSettings::class.java)?.overseas == true

    fun canTopUpWallet(): Boolean = fleetSetting(fleet?.paxCreditWallet, FleetInfo3.WalletSetting::class.java)?.enable == true

    fun getPromoInfo(): SocialSettings? = fleetSetting(fleet?.supportSocial, SocialSettings::class.java)

    fun getRideConfig(): RideConfig? = prefs().getEventSetting()?.let { RideConfig(it.availableOnPax, it.urlOfPax) }

    fun getVoucherOptions(): VoucherOptions? = fleetSetting(fleet?.founderFund, VoucherOptions::class.java)

    fun getLabel(key: String): String? = nameFor(key)

    fun getMenuLabel(key: String): String? = nameFor(key)

    fun getTitleFor(key: String): String? = nameFor(key)

    fun getServiceIcon(key: String): String? = iconFor(key)

    /** Whether the app offers the service (transport, intercity, delivery, food, mart). */
    private fun offers(key: String): Boolean = repository.getActiveOrders().any { it.keyName == key }

    fun isScheduledEnabled(): Boolean = offers("transport")

    fun isAirportCheckEnabled(): Boolean = offers("intercity")

    fun isSurchargeEnabled(): Boolean = offers("delivery")

    fun isTollEnabled(): Boolean = offers("food")

    fun isFeatureEnabled(): Boolean = offers("mart")

    fun getAvatarBaseUrl(): String = repository.getServerUrl()

    fun getImageBaseUrl(): String = repository.getServerUrl()

    val imageBaseUrl: String
        @JvmName("imageBaseUrl") get() = getImageBaseUrl()

    fun getBaseUrl(): String = repository.getServerUrl()

    /** The base of the vehicle images the vehicle list loads. */
    val serviceType: String
        get() = getImageBaseUrl()

    /** The fleet's text for a booking still waiting to be processed ("" for none: the app's own). */
    fun getServiceZone(): String = fleet?.waitingForProcessLabel ?: ""

    fun getCurrentZone(): Int = if (fleet?.capitalLetter == true) 1 else 0

    fun getLastLocation(): Int = getCurrentZone()

    val countryCode: String?
        get() = fleet?.countryCode

    val locale: String
        get() = repository.getLanguageTag()

    fun getCurrencyIso(): String? = fleet?.currencies?.firstOrNull()?.iso

    fun getCurrencyCode(): String? = getCurrencyIso()

    fun getCurrency(): String? = getCurrencyIso()

    val currencyCode: String?
        @JvmName("currencyCode") get() = getCurrencyIso()

    val currencyKey: String?
        get() = getCurrencyIso()

    fun getDistanceUnit(): String? = fleet?.unitDistance

    fun is24HourFormat(): Boolean = fleet?.format24Hour == true

    /** How many days ahead a booking may be made. */
    fun getRemainingTime(): Long = (fleet?.maximumBookAhead ?: 0).toLong()

    fun hasPendingPayment(): Boolean = is24HourFormat()

    fun getUtility(): String? = repository.getCurrentAccount()?.phoneFormat?.number

    fun getTranslation(): UserInfo.TranslationSetting? = repository.getCurrentAccount()?.translation

    fun getCustomMessage(key: String): PopUpModel? = getPopUp(key)

    fun getMessageConfig(key: String): PopUpModel? = getPopUp(key)

    fun getPopUpModel(key: String): PopUpModel? = getPopUp(key)

    fun findError(key: String): PopUpModel? = getPopUp(key)

    /** The pop-up the fleet set up for the key, if any. */
    fun getPopUp(key: String): PopUpModel? = repository.getCurrentAccount()?.keyLanguages?.firstOrNull { it.id == key }

    /** The map provider of the booking map: 0, the default one. */
    val mapSettings: Int = 0

    fun isMyLocationEnabled(): Boolean = repository.hasGpsPermission()

    fun isRestrictedMode(): Boolean = repository.isGuestMode()

    fun isPickupLocked(): Boolean = fleet?.lockPickupPoint == true

    fun isTabMenuHidden(): Boolean = fleet?.simpleMenu == true

    fun isOneTapRideEnabled(): Boolean = fleet?.oneTapRideToCreateBooking == true

    fun isCarouselEnabled(): Boolean = repository.isLocationShared()

    fun isCarpoolAvailable(): Boolean = repository.isServiceAvailable()

    fun isExtraDestinationAllowed(): Boolean = fleet?.partyLoc == true

    fun isAirportPickup(): Boolean = form.additionalService?.fromAirport != null

    fun isRideSharingSelected(): Boolean = paymentNavigator.isEnabled

    fun isSessionActive(): Boolean = repository.isLoggedIn()

    fun isReady(): Boolean = !firstLoad

    fun isPreviewMode(): Boolean = previewMode

    fun isDriverAvailable(): Boolean = !form.driverIds.isNullOrEmpty()

    fun canRequestRide(): Boolean = canBook

    fun setCanBook(canBook: Boolean) {
        this.canBook = canBook
    }

    fun setFirstLoad(firstLoad: Boolean) {
        this.firstLoad = firstLoad
    }

    fun setLoading(loading: Boolean) {
        isLoading.value = loading
    }

    fun isBookFromHome(): Boolean = fcmModel == null

    fun isBackToHome(): Boolean = fcmModel != null

    /** A booking screen opened for one booking (from a notification) closes instead of starting over. */
    fun isBookingRestricted(): Boolean = isBackToHome()

    fun setMapController(model: FcmModel?) {
        fcmModel = model
    }

    val isDispatchEnabled: Boolean
        get() = fleet?.dispatch3rd == true

    /** The address format the booking's places are shown in (Location2.shortAddress). */
    val retryCount: Int
        get() = getCurrentZone()

    // endregion

    // region payment

    val isCustomizeWalletEnabled: Boolean
        @JvmName("customizeWalletEnabled") get() = isCustomizeWalletEnabled()

    fun isCustomizeWalletEnabled(): Boolean = repository.getTripInfo()?.customizeWallet == true

    fun getCardConfig(): Boolean = isCustomizeWalletEnabled()

    fun getUserConfig(): LoyaltyInfo? = repository.getTripInfo()

    fun getLoyaltyInfo(): LoyaltyInfo? = repository.getTripInfo()

    val isNotifyEnabled: Boolean
        @JvmName("notifyEnabled") get() = isNotifyEnabled()

    /** The passenger's tick to pay part of a fare from the wallet (the payment sheet's Apply keeps it). */
    fun isNotifyEnabled(): Boolean = prefs().shouldSelectWallet()

    val promoDetails: UserInfo.ConfigFlag?
        @JvmName("promoDetails") get() = getPromoDetails()

    /** Whether part of a fare may be paid from the wallet (the fleet's partialPayment, as stored at sign-in). */
    fun getPromoDetails(): UserInfo.ConfigFlag? = repository.getUserPreference()

    /** A card may be added: the fleet takes cards (its "credit" payment method is active). */
    fun isLocationShared(): Boolean = repository.isPaymentReady()

    /** The payment sheet's Business page: the passenger is a company's traveller (its id stored from user_info and the corporate screens). */
    fun isServerFeatureEnabled(): Boolean = !repository.getCorporateId().isNullOrEmpty()

    fun usesWalletOrCredit(): Boolean = getLoyaltyInfo()?.let { it.viaWallet == true || it.viaCredit == true } == true

    fun isCrossZone(): Boolean = repository.isLocationShared()

    fun isPricingEligible(): Boolean = repository.hasCreditCard()

    fun hasPendingFeature(): Boolean = repository.isPremiumActive()

    fun hasCardLoaded(): Boolean = repository.hasPaymentMethod()

    fun getRateList(): List<PaymentCard2> = repository.getCardMapping(false)

    fun getCardsByZone(crossZone: Boolean): List<PaymentCard2> = repository.getCardMapping(crossZone)

    fun getCardDetails(type: String): PaymentMethod? = repository.getCashCard(type)

    fun getDefaultPaymentCard(crossZone: Boolean): PaymentCard2? = repository.getCreditCards(crossZone)

    /** The currency the wallet is shown in (the wallet answer is mapped to it). */
    @get:JvmName("corporateIdValue")
    @set:JvmName("corporateIdValue")
    var corporateId: String? = null
        get() = field ?: getCurrencyIso()

    fun getCorporateId(): String? = corporateId

    fun setCorporateId(id: String?) {
        corporateId = id
    }

    fun setBusy(useWallet: Boolean) {
        repository.setWalletSelected(useWallet)
        form.isPartialPaymentAllowed = useWallet
    }

    /** The payment tab a vehicle forces: 0 personal, 1 business, -1 none. */
    fun updatePkSelection(vehicle: VehicleType, corporate: Boolean): Int = when {
        vehicle.pk && !vehicle.pkCorp -> 0
        vehicle.pkCorp && !vehicle.pk -> 1
        else -> if (corporate) 1 else -1
    }

    /** A card deleted on the server is dropped from the stored cards (the next one becomes the default). */
    fun setPaymentCard(card: PaymentCard2, token: String?) {
        prefs().deleteCreditCard(card)
    }

    /** Makes the card the account's default on the server. */
    fun setDefaultCard(id: String?) {
        val data = JSONObject()
        data.put("cardId", id)
        launchRequest(viewModelScope, { repository.setCardDefault(data) })
    }

    /** Stores the card of the token as the default one (of its zone). */
    fun switchToken(token: String, crossZone: Boolean) {
        if (crossZone) prefs().setLocalToken(token) else prefs().refreshLocalToken(token)
    }

    /**
     * The passenger's payment methods from the server, stored as the cards and as the last answer (the outstanding
     * payment's), with the keys a new card needs (the booking's addCardInfo) and the wallet's balance (the booking's
     * cardResponse); the answer is handed on (getTransactionsUpdated).
     */
    fun loadCards() {
        launchRequest(viewModelScope, { repository.fetchListCard(JSONObject()) }, {
            repository.saveResponse(it)
            repository.cacheResponse(it)
            form.addCardInfo = it.addCard
            form.cardResponse = it
            transactionsUpdated.value = it
        })
    }

    fun deleteCards(cards: JSONArray) {
        val params = JSONObject()
        params.put("cards", cards)
        launchRequest(viewModelScope, { repository.deleteCards(params) }, {
            ccInfo.value = DeleteResponse().apply { returnCode = it.returnCode }
        })
    }

    fun getSupportedCurrencies(): List<Currency2> = FleetInfoStore.instance.getCurrencies(prefs().writableDatabase)

    fun getPreferredCurrency(): String? = prefs().getPreferredCurrency()

    fun setPreferredCurrency(iso: String) {
        prefs().setPreferredCurrency(iso)
    }

    fun getRedeemVoucherUrl(): String? = getVoucherOptions()?.url

    fun isRedeemVoucherEnabled(): Boolean = !getRedeemVoucherUrl().isNullOrEmpty()

    fun getPhone(): String? = customerPhone()

    fun getFleetToken(): String? = repository.getTokenValue()

    fun getImageLoader(): String = getImageBaseUrl()

    /** The wallet in the currency; null asks for the server's default one. */
    fun getWalletInfo(currency: String?): LiveData<WalletInfoResponse?> = getWalletInfo(currency, false)

    fun getWalletInfo(currency: String?, force: Boolean): LiveData<WalletInfoResponse?> = liveData {
        val params = HashMap<String, Any>()
        currency?.let { params["currencyISO"] = it }
        params["force"] = force
        val response = networkBoundResource { repository.fetchSupportMessages(params) }
        cards.value = response
        emit(response)
    }

    /** How prices in the currency are rounded (the fleet's rounding settings). */
    fun getProfile(currencyIso: String?): FleetInfo3.PriceSettings? =
        fleetSetting(fleet?.rounding, FleetInfo3.RoundingSetting::class.java)?.roundingByCurrencies
            ?.firstOrNull { it.currencyISO == currencyIso }

    // endregion

    // region booking

    /** Passenger (index 0) and luggage (index 1) counts of the booking. */
    private val selectedCounts = intArrayOf(1, 0)

    /**
     * Steps a count up or down within what the selected vehicle allows. A current value of -1
     * reads the stored count instead of stepping. Returns the count and where it stands: 0 at the
     * least, 1 at the vehicle's limit, 2 in between.
     */
    fun computeCapacityStep(current: Int, index: Int, increase: Boolean): Pair<Int, Int> {
        val vehicle = form.selectedVehicle
        val limit = (if (index == 0) vehicle?.maxPassengers else vehicle?.maxLuggages) ?: 0
        val max = if (limit > 0) limit else Int.MAX_VALUE
        val min = if (index == 0) 1 else 0
        val count = when {
            current == -1 -> selectedCounts[index]
            increase -> minOf(current + 1, max)
            else -> maxOf(current - 1, min)
        }
        val state = when {
            count >= max -> 1
            count <= min -> 0
            else -> 2
        }
        return Pair(count, state)
    }

    fun getSelectedCount(current: Int, index: Int, increase: Boolean): Pair<Int, Int> =
        computeCapacityStep(current, index, increase)

    fun setSelectedCount(count: String, index: Int) {
        selectedCounts[index] = count.toIntOrNull() ?: selectedCounts[index]
        if (index == 0) form.passengers = selectedCounts[0] else form.luggages = selectedCounts[1]
    }

    fun setPassengerOrLuggageCount(count: String, index: Int) = setSelectedCount(count, index)

    fun setCurrentLocation(location: Location?) {
        lastLocation = location
    }

    fun selectLocation(location: Location2) {
        form.pickup = location
        destinationState.value = location
        loadFleetInfo(location, form.fleetInfo.value)
    }

    /** A destination picked on the booking screen (a saved place's row, a link's): shown as a searched one is (code 4), then estimated. */
    fun setDestination(location: Location2?) {
        form.destination = location
        secondaryAlerts.value = 4
        validateBooking(false)
    }

    fun onRegionNotSupported() {
        form.clear()
    }

    fun updateBookingState(scheduled: Boolean) {
        form.pickTimeSet = scheduled
        processing.value = processing.value
    }

    /** The vehicle image tapped: the list keeps the picked type in view, and its price details open (carPrice). */
    fun updateVehicle() {
        selectedVehicle.value = form.selectedVehicle
        loadCarPrice()
    }

    fun skipBooking() {
        form.destination = null
        reloadData()
    }

    fun resetTripState() {
        form.clear()
        estimateState.value = null
        paymentNavigator.reset()
    }

    fun applyPreview(preview: TripPreview) {
        previewMode = true
    }

    /** Fetches the fare estimate again for the current trip (code -1), in the given trip type. */
    fun startBooking(code: Int, tripType: Booking.TripType?) {
        if (tripType != null) form.tripType = tripType
        validateBooking(code == -1)
    }

    /** A promo code the passenger typed: added to the account, and applied unless told not to. */
    fun applyPromoCode(code: String, apply: Boolean = true) = addPromoCode(code, apply)

    /** Checks a promo against the booking; a valid one comes back as ("checkPromotionCode", promo). */
    fun checkPromoCode(promo: Promo, validate: Boolean) {
        val params = getParams()
        params.put("promotionCode", promo.promotionCode)
        showLoading()
        launchRequest(viewModelScope, { repository.checkPromoCode(params) }, {
            hideLoading()
            if (it.returnCode == 1) {
                form.promo = promo
                warningLiveData.value = Pair("checkPromotionCode", promo)
            } else if (validate) {
                alerts.value = it.messageCode
            }
        }, onError = { hideLoading(); errors.value = it })
    }

    /** Adds a promo code to the account; the added promo comes back as ("addPromoCode", promo). */
    fun addPromoCode(code: String, apply: Boolean) {
        val queries = JSONObject()
        queries.put("promoCode", code)
        queries.put("bookFrom", "paxApp")
        showLoading()
        launchRequest(viewModelScope, { repository.fetchCompanyInfo(queries) }, {
            hideLoading()
            val promo = it.response
            if (it.returnCode == 1 && promo != null) {
                if (apply) checkPromoCode(promo, true) else warningLiveData.value = Pair("addPromoCode", promo)
            } else {
                alerts.value = it.messageCode
            }
        }, onError = { hideLoading(); errors.value = it })
    }

    /** The booking as the server takes it, for a price check or a request. */
    fun getParams(): JSONObject {
        val params = JSONObject()
        params.put("fleetId", platformName())
        form.pickup?.let { params.put("pickup", placeJson(it)) }
        form.destination?.let { params.put("destination", placeJson(it)) }
        // the extra stop (the stop search from the map's "+" marker), as a booking's extraDestinations
        form.stop?.let { params.put("extraDestinations", JSONArray(listOf(placeJson(it)))) }
        params.put("bookType", form.serviceType?.name)
        params.put("vehicleTypeRequest", form.vehicleTypeName)
        // the payment as fillBookingRequest fills it: its type and, for a card, the card's mask and tokens
        val payment = Booking().also { PaymentCard2.Companion.fillBookingRequest(form.paymentMethod, it) }
        params.put("paymentType", payment.paymentType).put("cardMask", payment.cardMask)
            .put("localToken", payment.localToken).put("crossToken", payment.crossToken)
        // booked on the payment sheet's Business page: a company traveller's (travelerType 1), with the trip code and description typed there
        if (form.isCorporate) params.put("travelerType", 1).put("chargeCode", payment.chargeCode).put("clientId", payment.clientId)
        form.promo?.let { params.put("promo", it.promotionCode) }
        // part paid from the wallet (13), as the promo's price check sends it: the fleet allows it, the wallet is ticked and has a balance
        if (getPromoDetails()?.enable == true && isNotifyEnabled() && (form.walletResponse?.map(getCorporateId())?.value ?: 0.0) > 0)
            params.put("primaryPartialMethod", 13)
        // the fare the passenger offered instead of the estimate
        form.estimate?.newETAFare?.let { params.put("newETAFare", it).put("addOnPrice", form.estimate?.addOnPrice) }
        params.put("paxNumber", selectedCounts[0])
        params.put("luggageNumber", selectedCounts[1])
        params.put("note", form.notes)
        // the flight picked for an airport trip, and for a pickup there on-curb (0) or meet & greet (1)
        form.flightNumber?.takeIf { it.isNotEmpty() }?.let { params.put("flightNumber", it).put("type", paymentNavigator.index) }
        // the note screen's instructions: the text and the photos it uploaded
        form.instructions?.let { params.put("instructions", JSONObject(Gson().toJson(it))) }
        // the hourly package picked on the rate screen (kept in the ride's options), else the one quoted
        (paymentNavigator.details ?: form.rideDetails)?.takeIf { form.tripType == Booking.TripType.HOURLY }
            ?.let { params.put("packageRateId", it.id).put("packageRateName", it.name) }
        return params
    }

    private fun placeJson(place: Location2): JSONObject = JSONObject()
        .put("address", place.address)
        .put("geo", JSONArray(listOf(place.longitude, place.latitude)))
        .put("timezone", place.timezone)

    fun getEstimatePoint(estimate: BookEta): UpdatePointInfo = UpdatePointInfo("point", estimate)

    /** The price details of the vehicle types at the pickup (car_type/price_info), for the detail sheet. */
    fun loadCarPrice() {
        val queries = HashMap<String, Any?>()
        queries["fleetId"] = platformName()
        queries["vehicleType"] = form.vehicleTypeName
        form.pickup?.let { queries["geo"] = "${it.longitude},${it.latitude}" }
        launchRequest(viewModelScope, { repository.getCarPrice(queries) }, { carPrice.value = it })
    }

    /** The place at a point on the map, from the device's geocoder; null when none is known. */
    private fun placeAt(latLng: LatLng, context: Context): Location2? {
        val address = try {
            Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            null
        } ?: return null
        val place = Location2()
        place.address = address.getAddressLine(0)
        place.geo = doubleArrayOf(latLng.longitude, latLng.latitude)
        return place
    }

    /** The dropoff's place, once looked up. */
    fun estimateRoute(dropoff: LatLng, context: Context): LiveData<Location2?> = liveData(Dispatchers.IO) {
        emit(placeAt(dropoff, context))
    }

    /** Looks up the place at the map's centre and makes it the pickup. */
    fun loadLocationAddress(latLng: LatLng, context: Context) {
        val location = Location("")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        lastLocation = location
        // the booking screen's place is looked up: its banner shows (setupBanner) where the fleet enables it, until a pickup is set
        driverPanel.value = Offer()
        launchRequest(viewModelScope, { withContext(Dispatchers.IO) { placeAt(latLng, context) } }, {
            if (it == null) {
                errorMessage.value = null
            } else {
                form.pickup = it
                loadFleetInfo(it)
            }
        })
    }

    /**
     * The fleet's vehicle types at the pickup (getFleetInfo); where it offers none, null: the region is not served.
     * A searched pickup's offer keeps the [trip]'s menu and service tabs, so its destination and time stay.
     */
    private fun loadFleetInfo(place: Location2, trip: FleetInfo2? = null) {
        val data = JSONObject().put("geo", JSONArray(listOf(place.longitude, place.latitude)))
        launchRequest(viewModelScope, { repository.fetchServiceTypes(data) }, {
            if (trip != null) it.result?.apply { menuType = trip.menuType; serviceType = trip.serviceType }
            form.fleetInfo.value = if (it.returnCode == 1 && it.result?.vehicleTypes?.isEmpty() == false) it.result else null
            form.additionalService = it.result?.additionalService
        })
    }

    fun validateBooking(force: Boolean) {
        if (form.pickup == null) return
        launchRequest(viewModelScope, { repository.getETA(etaQueries()) }, {
            etaResult.value = it
            // The fare estimate is the booking's vehicle type's (one a type asked), and the screen shows it (estimateState).
            val estimate = it.response?.firstOrNull { eta -> eta?.vehicleType == form.vehicleTypeName }
            form.updateBooking(estimate)
            // a trip from or to an airport (the fare's flight info) is an airport trip: its options offer the flight
            val flight = it.fareInfo?.flightInfo
            form.tripType = when {
                form.serviceType == FleetInfo2.ServiceType.HOURLY -> Booking.TripType.HOURLY
                flight?.fromAirport == true -> Booking.TripType.FROM_AIRPORT
                flight?.toAirport == true -> Booking.TripType.TO_AIRPORT
                form.tripType == Booking.TripType.FROM_AIRPORT || form.tripType == Booking.TripType.TO_AIRPORT
                    || form.tripType == Booking.TripType.HOURLY -> Booking.TripType.ONE_WAY
                else -> form.tripType
            }
            // an hourly trip's package (the one picked, else the fare's first), shown on the booking screen
            form.rideDetails = if (form.tripType != Booking.TripType.HOURLY) null
                else paymentNavigator.details ?: it.fareInfo?.packageRates?.firstOrNull()
            form.fare.value = it.fareInfo
            estimateState.value = estimate
        }, onError = { etaResult.postNull() })
    }

    private fun etaQueries(): HashMap<String, Any> {
        val queries = HashMap<String, Any>()
        val params = getParams()
        params.keys().forEach { queries[it] = params.get(it) }
        return queries
    }

    fun refreshEstimate() = validateBooking(false)

    fun reloadFareEstimate() = validateBooking(false)

    fun reloadRoute() = validateBooking(false)

    fun reloadData() = validateBooking(true)

    fun refreshData() = validateBooking(true)

    fun prepareConfirm() {
        canBook = false
    }

    /** Centres the map on the pickup once nearby drivers (driversData) have come in. */
    fun showNearbyDrivers(map: QUpMap) {
        driversData.value ?: return
        val pickup = form.pickup ?: return
        map.moveCamera(pickup.latLng, true)
    }

    fun refreshMap(map: QUpMap) = showNearbyDrivers(map)

    fun animateDriverMarker(event: UpdateLocationEvent) {
        adLiveData.value = DriverUpdate(event)
    }

    fun checkOutstanding(show: Boolean) {
        launchRequest(viewModelScope, { repository.fetchCouponList(HashMap()) }, {
            it.response?.mCurrency = getCurrencyIso()
            if (show) secondaryAlerts.value = it
        })
    }

    fun requestRide(form: BookingState, isSchedule: Boolean) = submitBooking(isSchedule)

    /** Sends the booking; the result comes back as an order result or an error code. */
    fun submitBooking(isSchedule: Boolean = false) {
        if (requesting) return
        requesting = true
        showLoading()
        val params = getParams()
        // one tap (the home's slider) picks no type: the ride is the fleet's first type for the form's service (now)
        if (form.vehicleTypeName == null) params.put("vehicleTypeRequest", form.fleetInfo.value?.getVehicleType(form.serviceType)?.firstOrNull()?.vehicleType)
        params.put("isSchedule", isSchedule)
        form.scheduledTime?.let { params.put("pickUpTime", DateFormatter.formatDate(it)) }
        launchRequest(viewModelScope, { repository.makeOrder(params) }, {
            hideLoading()
            requesting = false
            handleBookingEvent(it)
        }, onError = {
            hideLoading()
            requesting = false
            errors.value = it
        })
    }

    /**
     * The answer to a booking request: a booking made is stored and shown as accepted (a reservation
     * when it has a time); else the server's message, or its return code, goes to the screen.
     */
    fun handleBookingEvent(event: BookingEvent) {
        val book = event.book
        if (!event.code || book == null) {
            secondaryAlerts.value = if (!event.message.isNullOrEmpty()) event.message else event.returnCode
            // 12: past bookings are still unpaid; what is owed is loaded and shown
            if (event.returnCode == 12) checkOutstanding(true)
            return
        }
        repository.addBook(book)
        val scheduled = form.scheduledTime != null
        // the booking is made: the next one starts over (the default card, no promo)
        resetTripState()
        val message = if (scheduled) com.gojo.customer.R.string.request_reservation_accepted
        else com.gojo.customer.R.string.request_accepted
        dialogState.value = OrderCreateResult(message, book.dispatchImmediate, scheduled, book)
    }

    /**
     * A place picked on the location screen (request 1175), for what it was searched: the pickup (the map moves to
     * it), the destination (code 4: the screen shows it) or the extra stop; then the fare is estimated again.
     */
    fun handleBookingResult(data: Intent?) {
        when (data?.getSerializableExtra("searchType") as? LocationActivity.SearchType) {
            LocationActivity.SearchType.FROM -> (data.getSerializableExtra("pickup") as? Location2)?.let { selectLocation(it) }
            LocationActivity.SearchType.TO -> (data.getSerializableExtra("destination") as? Location2)?.let {
                form.destination = it
                secondaryAlerts.value = 4
            }
            LocationActivity.SearchType.EXTRA -> form.stop = data.getSerializableExtra("extraDestination") as? Location2
            else -> return
        }
        validateBooking(false)
    }

    fun startBookTracking() {
        statusLiveData.value = 32
    }

    fun updateShareLocation(bookId: String, share: Boolean) {
        val params = JSONObject()
        params.put("bookId", bookId)
        params.put("shareLocation", share)
        launchRequest(viewModelScope, { repository.fetchAppConfig(params) })
    }

    // endregion

    companion object {
        /** getWalletInfo with its default force flag, as Java callers name it. */
        @JvmStatic
        fun `getWalletInfo$default`(viewModel: HomeViewModel, currency: String?, force: Boolean, mask: Int, marker: Any?) =
            viewModel.getWalletInfo(currency, if (mask and 2 != 0) false else force)
    }
}
