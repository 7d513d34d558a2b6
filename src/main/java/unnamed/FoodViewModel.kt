/*
 * Runs the food and mart ordering flow for one screen: it loads home content, merchants, menus and
 * attributes, checks promotions, fetches an ETA, creates the order and polls its status. Each
 * network call goes through safeApiCall inside a liveData block, so a failed call emits null
 * instead of throwing. An order has two steps. getCallEta turns the cart data into a request and
 * stores sessionKey and etaResponse; then createOrder builds currentBook from the same cart data
 * and selectedCard, sends it, and hands the reply to handleBookResponse. startBookPolling then
 * calls checkBook repeatedly for that book until it is accepted.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.gojo.customer.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONObject
import unnamed.networkBoundResource as safeApiCall
import unnamed.SourceApi.getPaymentTypeIcon

/**
 * tripViewModel supplies the fleet info, zone id and outstanding-payment count that this class
 * reads but does not change.
 */
class FoodViewModel @Inject constructor(private val tripViewModel: BookingState) : AppViewModel() {

    private var menuId: String? = null
    /**
     * Filled only by checkBook when a status check returns an accepted book; screens observe it
     * through getOrderStatusLiveData.
     */
    private val orderStatusLiveData: LiveData2<OrderCreateResult> = LiveData2()
    /**
     * Set to a fresh elapsedRealtimeNanos string by each getCallEta call and copied into the book
     * by createOrder, so the order refers to the last ETA request; it stays empty if no ETA was
     * fetched.
     */
    private var sessionKey = ""
    /**
     * Replaced by a new Book in each createOrder call or by setBook, filled in by
     * handleBookResponse, and read by startBookPolling for its id and status.
     */
    private var currentBook:Book = Book()
    /**
     * The last ETA result, or null if that call failed. Its recipients fare goes into the saved
     * book and its etaFare into promo requests.
     */
    private var etaResponse: EtaResponse? = null
    /**
     * The running status poll. It is disposed when checkBook gets an accepted book, when a new
     * book response arrives, and in resetState.
     */
    private var pollingDisposable: Disposable? = null
    /**
     * The chosen payment method. While it is null, createOrder emits 7. It also sets the payment
     * method field in ETA and promo requests.
     */
    private var selectedCard: PaymentCard2? = null

    private fun appRepository(): AppRepository = repository

    /** The host activity shows its connection error for any error posted. */
    private fun showConnectionError() {
        errors.postValue(java.io.IOException("connection"))
    }

    /** The map's entries without the null ones, as query parameters. */
    private fun toQueryMap(map: HashMap<String, Any?>): HashMap<String, Any> = map.withoutNullValues()

    fun isCashOnDeliveryEnabled(): Boolean {
        return appRepository().isCashOnDelivery()
    }

    fun isPickupEnabled(): Boolean {
        return appRepository().isPickupEnabled()
    }

    fun isCardExpired(): Boolean {
        val model = appRepository().getReferralModel()
        return model?.isExpireDate() == true
    }

    fun isWalletEnabled(): Boolean {
        return appRepository().isVerifiedPhone()
    }

    /**
     * Null trip info gives false; null viaWallet or viaCredit flags count as false.
     */
    fun isPaidViaWalletOrCredit(): Boolean {
        return appRepository().getTripInfo()?.let {
            appRepository().getTripInfo()!!.viaWallet == true || appRepository().getTripInfo()!!.viaCredit == true
        } ?: false
    }

    fun hasCustomizeWallet(): Boolean {
        return appRepository().getTripInfo()?.customizeWallet == true
    }

    fun getMenuDetail(menuId: Any?): LiveData<HashMap<String, Any>?> {
        return liveData {
            this@FoodViewModel.menuId = menuId?.toString()
            // The stored id uses toString, but menuId is cast to String for the request, so the
            // caller must pass a String.
            emit(safeApiCall { appRepository().getMenuFeed(menuId as String, getCurrency()) })
        }
    }

    fun getMerchantDetail(merchantId: Any?): LiveData<Any?> {
        return liveData {
            emit(safeApiCall { appRepository().getMerchantDetails(merchantId, getCurrency()) })
        }
    }

    fun getMerchants(
        map: HashMap<String, Any?>,
        jobType: String
    ): LiveData<Any?> {
        return liveData {
            // map1 is the caller's own map, not a copy, so the added keys stay in it; toQueryMap
            // then drops null entries such as a missing fleet id.
            val map1 = map
            map1["fleetId"] = appRepository().getFleetId()
            map1["merchantType"] = jobType
            map1["currency"] = getCurrency()
            emit(safeApiCall { appRepository().fetchMerchants(toQueryMap(map1)) })
        }
    }

    /**
     * Sends a BookingEvent received from elsewhere down the same path createOrder uses for its
     * reply.
     */
    fun requestBookResponse(context: Context, response: BookingEvent): LiveData<Any?> {
        return liveData {
            handleBookResponse(this, context, response)
        }
    }

    private suspend fun handleBookResponse(
        flow: LiveDataScope<Any?>,
        context: Context,
        response: BookingEvent
    ) {

        hideLoading()

        // Stops any poll of an earlier book, so old status checks do not run alongside the new
        // book.
        if (pollingDisposable?.isDisposed == false) {
            pollingDisposable?.dispose()
        }

        // The event must carry a book; a null book throws here.
        val book = response.book!!

        // The id is copied before the success check, so a failed response still leaves currentBook
        // holding the new book id.
        this.currentBook.apply {
            bookId = book.bookId
        }

        // On failure the result of verifyResponse, which is given the selected card, is emitted
        // instead of an OrderCreateResult, and nothing is saved.
        if (!response.code) {
            flow.emit(response.verifyResponse(context, selectedCard))
            return
        }

        // With an ETA in the reply, its fee and currency are taken; without one, the currency
        // falls back to getCurrency().
        book.bookETA?.apply {
            currentBook.bookETA = this
            currentBook.meetDriverFee = meetDriverFee
            currentBook.currencyISO = currencyISO
        } ?: run {
            currentBook.currencyISO = getCurrency()
        }

        // Comes from the last getCallEta result and is null if that call failed or never ran.
        currentBook.recipientsFare = etaResponse?.response?.recipients
        currentBook.sameZone = true
        currentBook.crossZone = true
        currentBook.dispatchImmediate = book.dispatchImmediate
        currentBook.preAuthorizedAmount = book.preAuthorizedAmount
        currentBook.preAuthorized = book.preAuthorized
        currentBook.dispatchRideSharing = book.dispatchRideSharing
        currentBook.pickUpTime = book.pickUpTime
        currentBook.vehicleTypeRequest = book.vehicleTypeRequest
        currentBook.pickup = book.pickup
        currentBook.createdTime = DateFormatter.format(Date())
        // The server's delivery info replaces the one createOrder built only when the server sends
        // one.
        if (book.deliveryInfo != null) {
            currentBook.deliveryInfo = book.deliveryInfo
        }

        // The book is stored before the result is emitted, so observers of the result can already
        // read it from the repository.
        appRepository().addBook(currentBook)

        // The third value is true for scheduled orders, because createOrder sets status 4 whenever
        // a pickup time was given.
        flow.emit(
            OrderCreateResult(
                R.string.your_order_create_success,
                book.dispatchImmediate,
                currentBook.status == 4,
                currentBook
            )
        )
    }

    fun setBook(book: Book) {
        this.currentBook = book
    }

    fun setSelectedCard(card: PaymentCard2?) {
        this.selectedCard = card
    }

    /**
     * Cross-zone cards save crossToken through saveRefreshToken and other cards save localToken
     * through saveAuthToken; the chosen token must be non-null.
     */
    fun setCardToken(card: PaymentCard2) {
        if (!card.isCrossZone) {
            appRepository().saveAuthToken(card.localToken!!)
        } else {
            appRepository().saveRefreshToken(card.crossToken!!)
        }
    }

    fun setCancelReason(c: String) {
        appRepository().clearMessage(c)
    }

    /**
     * data is expected to be a list whose first element is the cart map, with keys merchant,
     * pickup, promo and pickupTime.
     */
    fun getCallEta(
        context: Context,
        data: Any?,
        jobType: String
    ): LiveData<EtaResponse?> {
        return liveData {

            val arr = data as? ArrayList<*>
            // A non-list input, or a first element that is not a map, emits null; an empty list
            // throws on get(0).
            val bookData = arr?.get(0) as? HashMap<*, *> ?: run {
                emit(null)
                return@liveData
            }

            // These maps are changed in place below, so the caller's cart data is reshaped too.
            val merchantMap = bookData["merchant"] as HashMap<String, Any?>?
            val pickUpData = bookData["pickup"] as HashMap<String, Any?>?
            val promoData = bookData["promo"] as HashMap<String, Any?>?
            val requestBody = HashMap<String, Any?>()

            sessionKey = SystemClock.elapsedRealtimeNanos().toString()

            val headers = appRepository().getHeaders()

            requestBody["jobType"] = jobType
            requestBody["fleetId"] = headers["fleetId"]
            requestBody["userId"] = headers["userId"]
            requestBody["bookFrom"] = context.getString(R.string.app_name)
            // "food" maps to delivery type 2 and any other job type to 3.
            requestBody["deliveryType"] = if (jobType == "food") 2 else 3
            requestBody["sessionKey"] = sessionKey
            requestBody["cashOnPickUp"] = false
            requestBody["paymentMethod"] = getPaymentTypeIcon(selectedCard)

            promoData?.let {
                requestBody["promoCode"] = promoData["promotionCode"] as String?
            }

            // A missing pickup time means "Now", the same default createOrder uses.
            requestBody["pickupTime"] = bookData["pickupTime"] as String? ?: "Now"

            merchantMap?.let {

                merchantMap["order"] = 1

                // The nested address is flattened: a merchant with address {address:"X", geo:[..]}
                // ends up with address "X" and geo at the top level.
                val merchantAddress = merchantMap.remove("address") as HashMap<String, Any?>?

                if (merchantAddress != null) {
                    merchantMap["address"] = merchantAddress["address"]
                    merchantMap["geo"] = merchantAddress["geo"]
                }

                val merchantMenu = merchantMap["menuData"] as HashMap<String, Any?>?

                if (merchantMenu != null) {
                    // menuData is replaced by its selectedItems, and menuId moves to the request
                    // body; a missing menuId is sent as "".
                    merchantMap["menuData"] = merchantMenu["selectedItems"]
                    requestBody["menuId"] = merchantMenu["menuId"] ?: ""
                }

                requestBody["merchants"] = arrayListOf(merchantMap)
            }

            pickUpData?.let {
                pickUpData["order"] = 1
                requestBody["recipients"] = arrayListOf(pickUpData)
            }

            // The result is stored even when it is null, which clears the previous ETA.
            etaResponse = safeApiCall { appRepository().fetchCallEta(requestBody) }
            emit(etaResponse)
        }
    }

    fun isBookingAllowed(): Boolean {
        // Both conditions must hold: the card is not expired and there are no outstanding
        // receipts.
        return !isCardExpired() && tripViewModel.getOutstandingCount() <= 0
    }

    /**
     * Only types 0, 2, 21 and 6 qualify. The default card is used if it qualifies; otherwise the
     * first qualifying card from the list is used, or null if there is none.
     */
    fun getDefaultPaymentCard(): PaymentCard2? {
        val supportedTypes = arrayListOf(0, 2, 21, 6)
        val card = PaymentCard.filterByTypes(false, appRepository().getDefaultCard(false), supportedTypes)
        val cards = appRepository().getCardList(false)
        PaymentCard2.removeCardsNotOfTypes(false, cards, supportedTypes)
        if (card == null && cards.isNotEmpty()) {
            return cards[0]
        }
        return card
    }

    /**
     * status is the value captured when polling started. It decides the third result field, while
     * the message comes from the server book's own status.
     */
    fun checkBook(bookId: String, status: Int) {

        val data = HashMap<String, Any>()

        data["bookId"] = bookId

        launchRequest(viewModelScope, { appRepository().getBookStatus(data) }, {
            val book = it.response
            if (it.returnCode == 200 && book != null) {
                // An accepted book ends polling, so no further checks run after the first 200
                // reply that contains a book.
                pollingDisposable?.dispose()
                hideLoading()
                appRepository().addBook(book)
                orderStatusLiveData.value = OrderCreateResult(
                    if (book.status == 4) R.string.request_reservation_accepted else R.string.request_accepted,
                    book.dispatchImmediate,
                    status == 4,
                    book
                )
            }
        })
    }

    fun startBookPolling() {

        // Without a book id, for example before any order was created, no polling starts and no
        // loading is shown.
        val bookId = currentBook.bookId ?: return
        val status = currentBook.status

        // Loading stays visible until an accepted book, a new book response or resetState hides
        // it. The interval waits 7 s before its first check, so its 50 checks span about 350 s.
        // Stream errors are ignored.
        showLoading()

        // checks the booking every 7 seconds, at most 50 times
        pollingDisposable = Observable.intervalRange(0, 50, 7000, 7000, TimeUnit.MILLISECONDS)
            .subscribe({ checkBook(bookId, status) }, { })
            .apply { addDisposable(this) }
    }

    /**
     * Emits null without any request when the promo has no code or when buildEtaRequest cannot
     * build a request from data.
     */
    fun checkPromoCode(
        promoData: Promo,
        data: Any?,
        jobType: String
    ): LiveData<kotlin.Pair<String, PromoResponse?>?> {

        return liveData {

            if (promoData.promotionCode == null) {
                emit(null)
                return@liveData
            }

            showLoading()

            // put returns the same JSONObject, so request is the ETA-style body with the promotion
            // code added.
            val request = buildEtaRequest(data, jobType)?.put("promotionCode", promoData.promotionCode) ?: run {
                hideLoading()
                emit(null)
                return@liveData
            }
            val result = safeApiCall { appRepository().checkPromo(request) }

            // A failed call shows the connection error but still emits the pair, with null as its
            // second value.
            result ?: showConnectionError()

            hideLoading()

            // The first value is a fixed tag that tells observers which check produced this
            // result.
            emit(kotlin.Pair(first = "checkPromotionCode", second = result))
        }
    }

    fun isReferralPromoEligible(): Boolean {

        val referralType = appRepository().getReferralModel2()?.referralType ?: ""

        val isPromoPassenger = appRepository().getCreditInfo()?.refereeGet?.paidByDriver
        val isPromoDriver = appRepository().getCreditInfo()?.refereeGet?.type == "promo"

        // First case: credit info of type "promo", a referral type of exactly "passenger" (case
        // matters) and paidByDriver false. A null paidByDriver does not count as false.
        return if (isPromoDriver == true && (referralType == "passenger" && isPromoPassenger == false)) {
            true
        } else if (referralType.equals("driver", ignoreCase = true)) {
            appRepository().getReferralModel()?.paidByDriver == false
        } else {
            false
        }
    }

    /**
     * Emits 7 when no card is selected, null when the cart data is unusable or the call fails, and
     * otherwise whatever handleBookResponse emits.
     */
    fun createOrder(
        context: Context,
        data: Any?,
        jobType: String
    ): LiveData<Any?> {

        return liveData {

            // 7: no payment method selected
            if (selectedCard == null) {
                emit(7)
                return@liveData
            }

            val arr = data as? ArrayList<*>
            // The same cart shape as getCallEta, read from the list's first element; an empty list
            // throws.
            val dataMap = arr?.get(0) as? HashMap<String, Any?>
                ?: run {
                    emit(null)
                    return@liveData
                }

            val deliveryInfo = DeliveryInfo()

            val pickupTime = dataMap["pickupTime"] as String?
            val note = dataMap["note"] as String?

            val merchantData = dataMap["merchant"] as HashMap<String, Any?>?
            val pickupPoint = dataMap["pickup"] as HashMap<String, Any?>?
            val promoData = dataMap["promo"] as HashMap<String, Any?>?

            val userInfo = appRepository().getUserInfo()

            // The single recipient is the current user, with first name, full phone number and the
            // pickup map as the address.
            val deliveryParty = DeliveryInfo.DeliveryParty()
            deliveryParty.name = userInfo?.firstName
            deliveryParty.phone = userInfo?.phoneFormat?.full
            deliveryParty.order = 1

            deliveryParty.address = pickupPoint?.let {
                // The map is turned into a Location2 by a JSON round trip; the adapter handles
                // nested HashMaps.
                val gson = GsonBuilder().registerTypeAdapter(HashMap::class.java, HashMapTypeAdapter()).create()
                gson.fromJson<Location2>(gson.toJson(it), object : TypeToken<Location2>() {}.type)
            }

            deliveryInfo.recipients = arrayListOf(deliveryParty)

            if (merchantData != null) {
                val gson = GsonBuilder().registerTypeAdapter(HashMap::class.java, HashMapTypeAdapter()).create()
                deliveryInfo.merchants = arrayListOf(
                    gson.fromJson<DeliveryInfo.DeliveryParty>(
                        gson.toJson(merchantData),
                        object : TypeToken<DeliveryInfo.DeliveryParty>() {}.type
                    )
                )
            }

            deliveryInfo.cashOnDelivery = false
            deliveryInfo.cashOnPickUp = false

            // A fresh Book means no field from an earlier order carries over, including its book
            // id.
            currentBook = Book()
            currentBook.note = note
            currentBook.deliveryInfo = deliveryInfo
            currentBook.fleetId = appRepository().getFleetId()
            currentBook.sessionKey = sessionKey
            // A given pickup time gives status 4, otherwise 0.
            currentBook.status = if (pickupTime != null) 4 else 0
            // The server receives "Now" for immediate orders, matching the ETA request.
            currentBook.pickUpTime = pickupTime ?: "Now"

            promoData?.let {
                currentBook.promo = promoData["promotionCode"] as String?
                currentBook.promoCustomerType = promoData["promoCustomerType"] as String?
            }

            selectedCard?.let {
                // fillBooking sets the payment fields, including the gateway read just below.
                PaymentCard.fillBooking(it, currentBook)
            }

            // The app check happens only for the PayTM and Vipps gateways; every other gateway
            // records false.
            currentBook.walletAppInstalled = when (currentBook.gateway) {
                "PayTM" -> PermissionUtils.isPaytmInstalled(context)
                "Vipps" -> PermissionUtils.isVippsInstalled(context)
                else -> false
            }

            currentBook.bookFrom = context.getString(R.string.app_name)
            currentBook.jobType = jobType

            // Booking.Serializer decides the JSON shape sent to the server.
            val gson = GsonBuilder().registerTypeAdapter(Book::class.java, Booking.Serializer()).create()
            val requestJson = JSONObject(gson.toJson(currentBook))

            showLoading()

            val result = safeApiCall { appRepository().fetchCreateOrder(requestJson) }
            // On failure loading is hidden here; on success handleBookResponse hides it.
            if (result == null) {
                hideLoading()
                emit(null)
                return@liveData
            }

            handleBookResponse(this, context, result)
        }
    }

    fun getAddressByLocation(
        latLng: LatLng,
        context: Context
    ): LiveData<Location2?> {
        return liveData {

            val client = getMapClient(context, appRepository())
            // The lookup key is "latitude,longitude", while geo is stored as [longitude,
            // latitude]. For example, LatLng(10.5, 20.25) queries "10.5,20.25" and sets geo
            // [20.25, 10.5].
            val latLng2 = "${latLng.latitude},${latLng.longitude}"

            val response: GeoHelper = client.getAddress(latLng2)
            // Any other response type, or a result with no searchDetail, emits null.
            var result = if (response is Location2Result) {
                response.searchDetail?.let {
                    it.from = UserInfo.getInstance(context).getSource()
                    it.checkCountry(context)
                    it.geo = doubleArrayOf(latLng.longitude, latLng.latitude)
                    it
                }
            } else null

            emit(result)
        }
    }

    fun findCurrencyOption(): CurrencyValue? {
        return appRepository().getCurrencies()?.let { options ->
            options.find { it.currencyISO == getCurrency() }
        }
    }

    fun getAttributes(
        map: HashMap<String, Any?>,
        jobType: String
    ): LiveData<Any?> {
        return liveData {
            val map1 = map
            map1["fleetId"] = appRepository().getFleetId()
            map1["attributeType"] = jobType
            emit(safeApiCall { appRepository().fetchAttributes(toQueryMap(map1)) })
        }
    }

    fun getBook() = currentBook

    fun getOrderStatusLiveData() = orderStatusLiveData

    fun getSelectedCard() = selectedCard

    fun getCards() = appRepository().getCardList(false)

    fun hasCards() = appRepository().hasActiveOrder()

    fun fleetId(): String? = appRepository().getFleetId()

    /**
     * Order of fallbacks: the "iso" of the fleet info's currency object, then the repository's
     * getFleetSize value, then "USD". With no fleet info loaded and that repository value null,
     * "USD" is returned.
     */
    fun getCurrency(): String {
        return tripViewModel.getFleetInfo().value?.let {
            it.currency?.asJsonObject?.get("iso")?.asString
        } ?: appRepository().getFleetSize() ?: "USD"
    }

    /** The fleet's time zone (what the food module's settings carry as timeZone). */
    fun getCountryCode(): String {
        return appRepository().localDataSource.getTimezone()
    }

    fun getPaymentMode(): FleetInfo3.FareEstimate? {
        return appRepository().getPaymentType()
    }

    fun getFleetSize(): Int {
        return appRepository().getMaxRetries()
    }

    /**
     * "food" reads the food options and any other job type reads the mart options. Fleet info
     * comes first, then the stored menu settings; if both are empty, null is emitted without a
     * request.
     */
    fun getHome(jobType: String): LiveData<Any?> = liveData {

        val infoBody = tripViewModel.getFleetInfo().value
        val menu = infoBody?.menuAPI
        var options = if (jobType == "food") menu?.food else menu?.mart

        if (options.isNullOrEmpty()) {
            val settings = appRepository().getMenuSettings()
            options = if (jobType == "food") settings?.food else settings?.mart
        }

        if (options.isNullOrEmpty()) {
            emit(null)
            return@liveData
        }

        val response = safeApiCall { appRepository().fetchHome(options, getCurrency()) }
        // Only the "data" entry of a map response is emitted; any other response shape gives null.
        val home = (response as? Map<*, *>)?.get("data")

        emit(home)
    }

    fun getHomeMerchants(
        map: HashMap<String, Any?>,
        location: Location?
    ): LiveData<HashMap<String, Any>?> {
        return liveData {
            val map1 = map
            // A null location leaves both coordinates null, and toQueryMap then drops them from
            // the query.
            map1["latitude"] = location?.latitude
            map1["longitude"] = location?.longitude
            map1["fleetId"] = fleetId()
            map1["currency"] = getCurrency()
            emit(safeApiCall { appRepository().fetchHomeMerchants(toQueryMap(map1)) })
        }
    }

    /**
     * Emits the receipts only when isOverCreditLimit is true, after tagging them with the currency
     * and zone id; a failed call or a result under the limit emits null.
     */
    fun getOutstandingReceipts(): LiveData<BookingListResponse?> {
        return liveData {
            showLoading()
            val jData = ProfileRequestBuilder.buildCurrencyParams(getCurrency())
            val response = safeApiCall { appRepository().fetchOutstandingReceipts(jData) }
            hideLoading()
            if (response != null) {
                if (response.isOverCreditLimit(appRepository().getTrackingInfo(), getCurrency())) {
                    response.response?.mCurrency = getCurrency()
                    response.response?.mZoneId = tripViewModel.getZoneId()
                    emit(response)
                } else {
                    emit(null)
                }
            } else {
                emit(null)
            }
        }
    }

    fun getPromoCodes(): LiveData<PromoListResponse?> {
        return liveData {
            // A failed call shows the connection error and emits null.
            val promos = safeApiCall { appRepository().fetchPromotions() }

            if (promos == null) {
                showConnectionError()
            }


            // For users who qualify for a referral promo, promos typed "referral" get an empty
            // customer type before they are emitted.
            if (promos != null && isReferralPromoEligible()) {
                promos.list?.forEach { promo ->
                    if (promo.promoCustomerType == "referral") {
                        promo.promoCustomerType = ""
                    }
                }
            }

            emit(promos)
        }
    }

    fun getPaymentType(): FleetInfo3.FareEstimate? {
        return appRepository().getSettingsFare()
    }

    fun getRequestTimestamp() = appRepository().getTimeMillis()

    /**
     * Reads the delivery point from the second list element and the pickup time from the third,
     * not the cart map at index 0. It returns null when the point is missing or not a map, and the
     * point's geo must be non-null.
     */
    fun buildEtaRequest(data: Any?, jobType: String): JSONObject? {

        val arr = data as? ArrayList<*>
        val pickupPoint = arr?.get(1) as? HashMap<*, *>
        val deliveryPoint = pickupPoint?.let {
            val gson = GsonBuilder().registerTypeAdapter(HashMap::class.java, HashMapTypeAdapter()).create()
            gson.fromJson<Location2>(gson.toJson(it), object : TypeToken<Location2>() {}.type)
        }

        return deliveryPoint?.let { point ->
            val pickUpTime = arr?.get(2) as? String
            ProfileRequestBuilder.buildPromoRequest(
                appRepository().getFleetId(),
                "",
                pickUpTime ?: "Now",
                point.geo!!,
                point.city,
                if (jobType == "food") 3 else 4,
                getPaymentTypeIcon(selectedCard),
                etaResponse?.response?.etaFare,
                selectedCard?.gateway
            )
        }
    }

    fun getCardDetails(card: String): CardDetail? {

        return appRepository().getCardDetails(card)
    }

    fun getTripViewModel() = tripViewModel

    val imageBaseUrl: String?
        get() = appRepository().getServerUrl()

    val userName: String?
        get() = customerName()

    /** The symbol of the booking's currency (e.g. "$" for USD). */
    val currencySymbol: String?
        get() = runCatching { java.util.Currency.getInstance(getCurrency()).symbol }.getOrNull()

    /** The pop-up the server set for a key (e.g. "warning_outstading_payment"), if any. */
    fun findPopUp(key: String): PopUpModel? =
        appRepository().getCurrentAccount()?.keyLanguages?.firstOrNull { it.id == key }

    /** A failed payment ends the status polling. */
    fun resetState() {
        pollingDisposable?.dispose()
        hideLoading()
    }

    /**
     * The unit is the second element of the fleet info's info array when that array has more than
     * one element, otherwise "mi"; for ["x", "km"] it returns "km".
     */
    fun getDistanceUnit(): String {
        return tripViewModel.getFleetInfo().value?.let { body ->
            body.info?.asJsonArray?.takeIf { it.size() > 1 }?.get(1)?.asString
        } ?: "mi"
    }
}
