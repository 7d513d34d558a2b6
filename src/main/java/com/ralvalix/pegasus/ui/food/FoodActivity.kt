/*
 * Hosts a Flutter delivery screen and answers its Dart side over four method channels, passing
 * merchant, menu, ETA and order lookups to the view model and turning promo, payment, location and
 * pickup-time actions into dialogs or other activities. A call is either answered at once or has
 * its MethodChannel.Result kept in a pending field until a LiveData emits, a dialog button is
 * pressed or onActivityResult returns; the stored result is then answered and cleared. Order and
 * payment outcomes from createOrder, the cart bus event and the order-status LiveData all go
 * through handlePaymentResult, which replies with a status map and may start Stripe confirmation,
 * a card screen or an error dialog. Otto bus events also feed the promo and booking replies.
 */
package com.ralvalix.pegasus.ui.food

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ListView
import android.widget.TimePicker
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.gojo.customer.R
import com.ralvalix.pegasus.AppActivity2
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.feed_detail.FeedDetailActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import io.flutter.embedding.android.FlutterFragment
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar
import java.util.Date
import unnamed.ActionMethod
import unnamed.AddCardRequest
import unnamed.BookUpdateEvent
import unnamed.BookingEvent
import unnamed.BookingListResponse
import unnamed.CardSelectionAdapter
import unnamed.CurrencyValue
import unnamed.DateFormatter
import unnamed.DialogPresenter
import unnamed.ErrorCode
import unnamed.EtaResponse
import unnamed.FleetInfo3
import unnamed.FlutterMethod
import unnamed.FoodChannel
import unnamed.FoodViewModel
import unnamed.PriceFormatter.Companion.instance as FormatUtils
import unnamed.HashMapTypeAdapter
import unnamed.HomeChannel
import unnamed.HomeRequest
import unnamed.Location2
import unnamed.Logger
import unnamed.ModelChangedEvent
import unnamed.OrderCreateResult
import unnamed.OrderPaymentResult
import unnamed.PaymentCard2
import unnamed.PaymentIntentResponse
import unnamed.PopUpModel
import unnamed.ProgressEvent
import unnamed.Promo
import androidx.appcompat.app.AlertDialog as PromoCodeDialog
import unnamed.PromoListAdapter
import unnamed.PromoListResponse
import unnamed.PromoRequest
import unnamed.PromoResponse
import unnamed.RequestMethod
import unnamed.UrlAction
import unnamed.addFragment
import unnamed.asReadOnly
import unnamed.getDeeplinkIntent as buildDeeplinkIntent
import unnamed.confirmStripePayment
import unnamed.createBottomSheetDialog
import unnamed.dialOrOpen
import unnamed.formatTemplate
import unnamed.handleStripeResult
import unnamed.hideView
import unnamed.mapToCurrency
import unnamed.openUrl
import unnamed.setClickLogger
import unnamed.showSnackbar as showDialogRes
import unnamed.showErrorToast
import unnamed.showErrorToastRes
import unnamed.showSnackbarMessage as showMessageDialog
import unnamed.showToastRes
import unnamed.showConfirmDialog as showTwoButtonDialog
import unnamed.showView
import unnamed.toHashMapGson

/**
 * Keeps one pending Dart result per kind of deferred action (promo, booking, payment, location),
 * so only the latest call of each kind can be answered from a later callback.
 */
class FoodActivity : AppActivity2<FoodViewModel>() {

    /**
     * Set by applyPromoCode and onPromoListLoaded; replyPromo answers it and sets it to null, so a
     * promo reply with nothing pending only updates selectedPromo.
     */
    private var pendingPromoResult: MethodChannel.Result? = null
    /**
     * Passed to handlePaymentResult from bus cart events and to handleBookingCreated from the
     * order-status LiveData; handleBookingCreated sets it to null.
     */
    private var pendingBookingResult: MethodChannel.Result? = null
    /**
     * Set by showPaymentMethods and cleared by selectPaymentMethod; onActivityResult for ADD_CARD
     * reads it to reopen the payment sheet or answer with a failure.
     */
    private var pendingPaymentResult: MethodChannel.Result? = null

    /**
     * Set by openLocationPicker just before LocationActivity starts; the REQUEST_PICK_DESTINATION
     * branch of onActivityResult takes it, clears it and then replies.
     */
    private var pendingLocationResult: MethodChannel.Result? = null

    /**
     * Promo dialogs and list that handlePromoApplied cancels or updates when a code validates.
     */
    private var promoDialog: BottomSheetDialog? = null
    private var promoAlertDialog: PromoCodeDialog? = null
    private var promoAdapter: PromoListAdapter? = null
    /**
     * Last promo passed to replyPromo, null included; handed to PromoActivity as the current
     * choice and re-sent when that screen is cancelled.
     */
    private var selectedPromo: Promo? = null

    /**
     * The open payment bottom sheet; showPaymentMethods cancels the previous one before building a
     * new one, and the ADD_CARD result checks whether it is showing.
     */
    private var paymentDialog: BottomSheetDialog? = null
    /**
     * Last location sent to Dart by replyLocation; handleHomeMerchants uses its coordinates before
     * asking for the device location.
     */
    private var selectedLocation: Location2? = null

    /**
     * Created only in startStripePayment; until then onActivityResult skips the Stripe result
     * step.
     */
    private var stripe: Stripe? = null
    /**
     * Holds "food" until onCreate reads the intent extra. Code that picks between getPaymentMode
     * and getPaymentType compares it with "food", ignoring case.
     */
    private var jobType: String = "food"

    /**
     * Handler for the FoodChannel.REQUEST channel. Each lookup replies from a LiveData observer;
     * unknown method names get success(true) so the Dart call still completes.
     */
    private fun handleRequest(call: MethodCall, result: MethodChannel.Result) {
        Logger.log("methodHandler - request: ", call.method + " - " + call.arguments)
        when (call.method) {
            RequestMethod.ATTRIBUTES.rawValue -> {
                getAttributes(call.arguments, result)
            }
            RequestMethod.MERCHANTS.rawValue -> {
                getMerchants(call.arguments, result)
            }
            RequestMethod.MERCHANT.rawValue -> {
                getMerchant(call.arguments, result)
            }
            RequestMethod.GET_MENU.rawValue -> {
                getMenu(call.arguments, result)
            }
            RequestMethod.HOME_MERCHANTS.rawValue -> {
                handleHomeMerchants(call, result)
            }
            RequestMethod.GET_ETA.rawValue -> {
                getEta(call.arguments, result)
            }
            RequestMethod.CREATE_ORDER.rawValue -> {
                createOrder(call.arguments, result)
            }
            else -> {
                result.success(true)
            }
        }
    }

    /**
     * Handler for the FoodChannel.ACTION channel; UI actions here may hold the result until a
     * dialog or another activity finishes.
     */
    private fun handleAction(call: MethodCall, result: MethodChannel.Result) {
        Logger.log("methodHandler - action: ", call.method)
        when (call.method) {
            ActionMethod.GET_LOCATION.rawValue -> {
                fetchCurrentLocation(result)
            }
            ActionMethod.SEARCH_LOCATION.rawValue -> {
                openLocationPicker(call.arguments, result)
            }
            ActionMethod.PAYMENT_METHOD.rawValue -> {
                showPaymentMethods(result)
            }
            ActionMethod.GET_PAYMENT_METHOD.rawValue -> {
                getPaymentMethod(result)
            }
            ActionMethod.GET_SETTINGS.rawValue -> {
                getSettings(result)
            }
            ActionMethod.CHECK_AUTO_APPLY_PROMO.rawValue -> {
                observeAutoApplyPromo(result)
            }
            ActionMethod.CHANGE_PROMO_CODE.rawValue -> {
                // An exception thrown while starting the promo flow is caught and dropped here,
                // and in that case this branch sends no reply.
                runCatching { applyPromoCode(call.arguments, result) }
            }
            ActionMethod.CHANGE_PICKUP_TIME.rawValue -> {
                showPickupTimePicker(call.arguments, result)
            }
            ActionMethod.EXIT.rawValue -> {
                // The reply is still sent after finish(), which only schedules the activity to
                // close.
                finish()
                result.success(true)
            }
            ActionMethod.GET_DEEP_LINK.rawValue -> {
                getDeepLink(result)
            }
            else -> {
                result.success(true)
            }
        }
    }

    /**
     * Handler for the HomeChannel.ACTION channel. Both URL actions expect the arguments to be a
     * list whose first element is the URL; any other argument shape throws a ClassCastException.
     */
    private fun handleOpenUrlAction(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            UrlAction.OPEN_WEB_URL.rawValue -> {
                val url = (call.arguments as ArrayList<*>)[0].toString()
                val intent = FeedDetailActivity.newIntent(this@FoodActivity, url)
                // No branch in onActivityResult handles request code 1, so the web screen's result
                // only reaches the Stripe step there.
                startActivityForResult(intent, 1)
                result.success(true)
            }
            UrlAction.OPEN_DEEP_LINK_URL.rawValue -> {
                val deepLink = (call.arguments as ArrayList<*>)[0].toString()
                val link = if (deepLink.startsWith(DEEP_LINK_PREFIX)) {
                    val appValue = APP_NAME.replace("_", "")
                    deepLink.replace("examplesgp", appValue)
                } else {
                    deepLink
                }
                val intent = buildDeeplinkIntent(link, this@FoodActivity)
                // If no intent can be built for the link, nothing starts, but Dart is still
                // answered with success.
                intent?.let { startActivity(it) }
                result.success(true)
            }
            else -> {
                result.success(true)
            }
        }
    }

    /**
     * All four handlers are registered on the binary messenger of the engine picked by jobType;
     * createReceiveChannel uses the same lookup, so both must see the same jobType.
     */
    private fun setupMethodChannels() {
        val delEngine = getDeliveryFlutterEngine(jobType)

        MethodChannel(
            delEngine.dartExecutor.binaryMessenger,
            FoodChannel.REQUEST.rawValue
        ).setMethodCallHandler { call, result -> handleRequest(call, result) }

        MethodChannel(
            delEngine.dartExecutor.binaryMessenger,
            FoodChannel.ACTION.rawValue
        ).setMethodCallHandler { call, result -> handleAction(call, result) }

        MethodChannel(
            delEngine.dartExecutor.binaryMessenger,
            HomeChannel.ACTION.rawValue
        ).setMethodCallHandler { call, result -> handleOpenUrlAction(call, result) }
        MethodChannel(
            delEngine.dartExecutor.binaryMessenger,
            HomeChannel.REQUEST.rawValue
        ).setMethodCallHandler { call, result -> handleHomeRequest(call, result) }
    }

    /**
     * Builds a new MethodChannel object on every call and gives it no handler; it is used only for
     * native-to-Dart invokeMethod calls such as back-press and payment updates.
     */
    private fun createReceiveChannel(): MethodChannel {
        val delEngine = getDeliveryFlutterEngine(jobType)
        return MethodChannel(
            delEngine.dartExecutor.binaryMessenger,
            FoodChannel.RECEIVE.rawValue
        )
    }

    /**
     * Returns silently when no add-card info is loaded. With no credit card entry the gateway
     * counts as "Stripe", and a Stripe gateway without a public key stops with error_415;
     * otherwise the card screen's result returns under ADD_CARD.
     */
    private fun startAddCard() {
        val addCardInfo = viewModel!!.getTripViewModel().addCardInfo ?: return
        val creditCard = viewModel!!.getCardDetails("credit")
        val gateway = creditCard?.gateway ?: "Stripe"
        if (gateway == "Stripe" && addCardInfo.publicKey.isNullOrEmpty()) {
            showErrorToastRes(R.string.error_415, false)
            return
        }
        val request = AddCardRequest(addCardInfo, false)
        startActivityForResult(AddCardActivity.createIntent(this, request), ADD_CARD)
    }

    /**
     * Otto subscriber. Each event observes a fresh booking LiveData and passes every emission to
     * handlePaymentResult with the pending booking result.
     */
    @Subscribe
    fun onCartEvent(event: BookingEvent) {
        viewModel!!.requestBookResponse(this@FoodActivity, event).observe(this) {
            handlePaymentResult(it, pendingBookingResult)
        }
    }

    /**
     * Turns the first list element, a map, into a Location2 by writing it to JSON with a Gson that
     * uses HashMapTypeAdapter and then reading it back. A missing or non-map argument answers
     * success(true) at once and opens no picker.
     */
    private fun openLocationPicker(arguments: Any?, result: MethodChannel.Result) {
        val data = (arguments as? ArrayList<*>)?.get(0) as? HashMap<*, *>
        val destination = data?.let {
            val gson = GsonBuilder().registerTypeAdapter(HashMap::class.java, HashMapTypeAdapter()).create()
            val json = gson.toJson(it)
            gson.fromJson<Location2>(json, object : TypeToken<Location2>() {}.type)
        }
        if (destination == null) {
            result.success(true)
            return
        }

        // Stored before the picker starts so the REQUEST_PICK_DESTINATION result can answer this
        // call.
        pendingLocationResult = result
        val intent = LocationActivity.createIntent(
            context = this,
            searchType = LocationActivity.SearchType.TO,
            serviceUUID = null,
            destination = destination,
            allowRoute = false,
            allowTypes = true,
            allowFindMerchant = true,
        )
        startActivityForResult(intent, REQUEST_PICK_DESTINATION)
    }

    /**
     * A null location, or an activity that is already finishing, answers with an "error" error.
     * Otherwise the coordinates are looked up as an address, and replyLocation both answers and
     * caches the address as selectedLocation.
     */
    private fun fetchCurrentLocation(result: MethodChannel.Result) {
        requestLocation { location ->
            if (location == null || isFinishing) {
                result.error("error", null, null)
            } else {
                viewModel!!.getAddressByLocation(LatLng(location.latitude, location.longitude), this).observe(this) {
                    replyLocation(it, result)
                }
            }
        }
    }

    /**
     * HOME and WORK places get localized labels; every other place type uses the saved name, which
     * may be null.
     */
    private fun getAddressLabel(address: Location2): String? {
        return when (Location2.PlaceType.fromType(address.type)) {
            Location2.PlaceType.HOME -> {
                getString(R.string.home_address)
            }
            Location2.PlaceType.WORK -> {
                getString(R.string.work)
            }
            else -> {
                address.name
            }
        }
    }


    /**
     * Sends the chosen card to Dart when no pending Result exists, for example after the sheet is
     * opened from the wallet warning. A reply of false from Dart closes the activity; errors and
     * notImplemented are ignored.
     */
    private fun  updatePaymentMethod(map : HashMap<String, Any>){
        createReceiveChannel().invokeMethod(
            FlutterMethod.UPDATE_PAYMENT_METHOD.rawValue,
            map,
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    if (result == false) {
                        finish()
                    }
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                }

                override fun notImplemented() {
                }
            }
        )
    }
    /**
     * Clears pendingPaymentResult first and records the card in the view model, even when the card
     * is null. With a Result the card map is the reply; without one it is pushed through
     * updatePaymentMethod. A null card answers with an "error/ignore" error, and any exception
     * from that reply is swallowed.
     */
    private fun selectPaymentMethod(card: PaymentCard2?, result: MethodChannel.Result?) {
        pendingPaymentResult = null
        viewModel!!.setSelectedCard(card)
        if (card != null) {
            val map = buildPaymentMap(card)
            if (result != null) {
                result.success(map)
            } else {
                updatePaymentMethod(map)
            }
        } else {
            runCatching { result?.error("error/ignore", null, null) }
        }
    }

    /**
     * Builds the card map sent to Dart. Card type 0 is sent as paymentType 2, 6 as 13, 20 and 21
     * unchanged, and any other type as 1. A mask such as "4242424242424242" becomes "*4242"; a
     * mask of four characters or fewer is sent as is, and a missing mask leaves out the key.
     */
    private fun buildPaymentMap(card: PaymentCard2): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        val paymentType = when (card.type) {
            0 -> 2
            6 -> 13
            20 -> 20
            21 -> 21
            else -> 1
        }
        map["paymentType"] = paymentType
        val mask = card.cardMask
        if (mask != null) {
            map["cardMask"] = if (mask.length > 4) {
                "*" + mask.takeLast(4)
            } else {
                mask
            }
        }
        map["cardType"] = card.cardType ?: ""
        map["walletName"] = card.cardHolder ?: ""
        if (!card.logo.isNullOrEmpty()) {
            // iconUrl is added only for a non-empty logo, joined directly after the view model's
            // image base URL.
            map["iconUrl"] = viewModel!!.imageBaseUrl + card.logo
        }
        return map
    }

    /**
     * A null promo answers the pending promo call with "success" and no data. A non-null promo is
     * validated for this jobType; ignore stops the error toast if validation fails.
     */
    private fun checkPromoCode(promo: Promo?, extra: Any? = null, ignore: Boolean = false) {
        if (promo != null) {
            viewModel!!.checkPromoCode(promo, extra, jobType).observe(this) {
                handlePromoResponse(promo, extra, ignore, it)
            }
        } else {
            replyPromo(null)
        }
    }

    /**
     * resp.first is a source tag passed on to handlePromoApplied. A missing body or any returnCode
     * other than 1 answers with "error/ignore"; returnCode 427 shows the profile-not-verified
     * message with the promo's value, and other codes show the response's messageCode string.
     */
    private fun handlePromoResponse(promo: Promo, extra: Any?, ignore: Boolean, resp: Pair<String, PromoResponse?>?) {
        val content = resp?.second
        if (content == null) {
            replyPromo(null, true)
        } else if (content.returnCode == 1) {
            handlePromoApplied(promo, resp.first, extra)
        } else {
            replyPromo(null, true)
            if (!ignore) {
                val message = if (content.returnCode == 427) {
                    getString(R.string.warning_profile_not_verify, promo.allValue(this))
                } else {
                    getString(content.messageCode)
                }
                showErrorToast(message, true)
            }
        }
    }

    /**
     * A "checkPromotionCode" source closes both promo dialogs and replies with the promo. With the
     * promo list open, the promo is added to the list and selected. Otherwise the promo is
     * validated again with ignore false, so a failure on that pass shows its toast.
     */
    private fun handlePromoApplied(promo: Promo, source: String, extra: Any?) {
        hideKeyboard()
        if ("checkPromotionCode" == source) {
            promoAlertDialog?.cancel()
            promoDialog?.cancel()
            replyPromo(promo)
        } else if (promoDialog?.isShowing == true) {
            promoAlertDialog?.cancel()
            promoAdapter!!.add(promo)
            // getPosition returns -1 when the adapter cannot find the promo, and selection is
            // skipped in that case.
            val index = promoAdapter!!.getPosition(promo)
            if (index != -1) {
                promoAdapter!!.selectPosition(index)
            }
            showToastRes(R.string.add_promo_success, false)
        } else {
            showToastRes(R.string.add_promo_success, false)
            checkPromoCode(promo, extra, false)
        }
    }

    /**
     * Keeps the Result for the promo screen's outcome. When no ETA request can be built from the
     * arguments, it answers "error/ignore" at once. Otherwise PromoActivity gets the request as a
     * JSON string together with the current promo and card; the answer comes from the
     * onPromoSelected bus event or from a cancel in onActivityResult.
     */
    private fun applyPromoCode(arguments: Any?, result: MethodChannel.Result) {
        pendingPromoResult = result
        val etaRequest = viewModel!!.buildEtaRequest(arguments, jobType)
        if (etaRequest == null) {
            replyPromo(null, true)
        } else {
            val json = etaRequest.toString()
            val promo = selectedPromo
            val selectedCard = viewModel!!.getSelectedCard()
            val request = PromoRequest("new_book", json, promo, selectedCard)
            startActivityForResult(PromoActivity.newIntent(this, request), REQUEST_PROMO)
        }
    }

    /**
     * A null destination answers success(true), with no map. Otherwise the destination becomes
     * selectedLocation, and Dart gets the Gson map, a short address built using the fleet size,
     * and the HOME/WORK/name label.
     */
    private fun replyLocation(destination: Location2?, result: MethodChannel.Result) {
        if (destination == null) {
            result.success(true)
        } else {
            selectedLocation = destination
            val map = hashMapOf<String, Any?>()
            map["data"] = destination.toHashMapGson()
            map["shortAddress"] = destination.shortAddress(viewModel!!.getFleetSize())
            map["addressType"] = getAddressLabel(destination)
            result.success(map)
        }
    }

    /**
     * Null when the trip view model has no API response; otherwise that response mapped into the
     * current currency.
     */
    private fun getItemLimit(): CurrencyValue? {
        return viewModel!!.getTripViewModel().apiResponse?.mapToCurrency(viewModel!!.getCurrency())
    }

    /**
     * With a currency option the message includes the formatted limit amount; without one the same
     * string resource is used with no arguments.
     */
    private fun showLimitItemValueError() {
        val amountSetting = viewModel!!.findCurrencyOption()
        val message = amountSetting?.let {
            getString(R.string.error_limit_item_value, FormatUtils.formatCurrency(it.currencyISO, it.value))
        } ?: getString(R.string.error_limit_item_value)
        showMessageDialog(message) {}
    }

    /**
     * Answers with display and booking settings for Dart. limitItemValues is included only when
     * pickup is enabled and a currency option exists; timeZone carries the view model's country
     * code.
     */
    private fun getSettings(result: MethodChannel.Result) {
        val distanceUnit = viewModel!!.getDistanceUnit()
        val limitItem = viewModel!!.findCurrencyOption()
        val isPickUpEnabled = viewModel!!.isPickupEnabled()
        val timezone = viewModel!!.getCountryCode()

        val map = hashMapOf<String, Any?>()
        map["appName"] = APP_NAME
        // The colour resource is read through getString on purpose
        map["mainColor"] = getString(0 + R.color.colorPrimary)
        map["unitDistance"] = distanceUnit
        map["jobType"] = jobType

        // Only the second and third components of the fare estimate are used. Food jobs read the
        // payment mode, other job types the payment type, and a missing value falls back to a
        // default FareEstimate.
        val (_, isBookNow, isBookLater) = if ("food".equals(jobType, true)) {
            viewModel!!.getPaymentMode() ?: FleetInfo3.FareEstimate()
        } else {
            viewModel!!.getPaymentType() ?: FleetInfo3.FareEstimate()
        }
        map["bookNow"] = isBookNow
        map["bookLater"] = isBookLater

        if (isPickUpEnabled && limitItem != null) {
            map["limitItemValues"] = limitItem.value
        }
        map["timeZone"] = timezone
        result.success(map)
    }

    /**
     * Answers with the default card's map, or with an "error/ignore" error when there is no
     * default card.
     */
    private fun getPaymentMethod(result: MethodChannel.Result) {
        selectPaymentMethod(viewModel!!.getDefaultPaymentCard(), result)
    }

    private fun observeAutoApplyPromo(result: MethodChannel.Result) {
        viewModel!!.getPromoCodes().observe(this) {
            onPromoListLoaded(result, it)
        }
    }

    /**
     * Becomes the pending promo result. When booking is not allowed it answers "success" with no
     * promo and no referral lookup is made.
     */
    private fun onPromoListLoaded(result: MethodChannel.Result, response: PromoListResponse?) {
        pendingPromoResult = result
        val isPaymentFood = viewModel!!.isBookingAllowed()
        if (isPaymentFood) {
            autoApplyReferralPromo(response?.list)
        } else {
            replyPromo(null)
        }
    }

    /**
     * Keeps promos whose customer type, trimmed, equals "referral" ignoring case, so " Referral "
     * matches. An empty or null list gives a null promo because runCatching turns the failed
     * get(0) into null, and the reply is then "success" with no data.
     */
    private fun autoApplyReferralPromo(list: List<Promo>?) {
        val filterList = list?.filter {
            "referral".equals(it.promoCustomerType?.trim(), true)
        }?.asReadOnly()
        val promo = runCatching { filterList?.get(0) }.getOrNull()
        // ignore = true keeps a failed automatic promo check from showing a toast.
        checkPromoCode(promo, ignore = true)
    }

    /**
     * Always records the promo as selectedPromo, even with no pending call. A promo gives
     * "success" with its data; no promo gives "error/ignore" or "success" depending on the ignore
     * flag.
     */
    private fun replyPromo(promo: Promo?, ignore: Boolean = false) {
        selectedPromo = promo
        val result = pendingPromoResult ?: return
        pendingPromoResult = null
        val map = hashMapOf<String, Any?>()

        if (promo != null) {
            map["status"] = "success"
            map["data"] = promo.toHashMapGson()
        } else {
            map["status"] = if (ignore) "error/ignore" else "success"
        }
        result.success(map)
    }

    /**
     * Otto subscriber: any Promo posted on the bus becomes the answer to the pending promo call.
     */
    @Subscribe
    fun onPromoSelected(promo: Promo) {
        replyPromo(promo)
    }

    /**
     * A model change drops the selected promo and answers any pending promo call with "success"
     * and no data.
     */
    @Subscribe
    fun onModelChanged(model: ModelChangedEvent) {
        replyPromo(null)
    }

    /**
     * Observer of the view model's order-status LiveData, registered in onCreate.
     */
    private fun onBookingResult(res: OrderCreateResult) {
        handleBookingCreated(res, pendingBookingResult)
    }

    /**
     * Clears the pending booking result, then posts a progress event and a book update with
     * updateStatus set to -6. The booking detail screen is opened with CLEAR_TOP and CLEAR_TASK.
     * When a pre-authorized amount above zero exists, the reply, navigation and finish wait until
     * the message dialog is dismissed.
     */
    private fun handleBookingCreated(res: OrderCreateResult, result: MethodChannel.Result?) {
        pendingBookingResult = null
        val booking = res.booking
        bus.post(ProgressEvent(true))
        booking.updateStatus = -6
        bus.post(BookUpdateEvent(booking))

        val map = HashMap<String, Any>().apply {
            put("status", "success")
        }

        val intent = Intent(this, MyBookDetailActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra("bookId", booking.bookId)

        if (booking.preAuthorizedAmount > 0.0) {
            val message = getString(
                R.string.pre_auth_pax_success,
                FormatUtils.formatCurrency(booking.currencyISO, booking.preAuthorizedAmount)
            )
            showMessageDialog(message) {
                result?.success(map)
                startActivity(intent)
                finish()
            }
        } else {
            result?.success(map)
            startActivity(intent)
            finish()
        }
    }

    private fun showBookNoRateError() {
        showDialogRes(R.string.error_book_with_no_rate) {}
    }

    fun showError(message: String) {
        showErrorToast(message, false)
    }

    /**
     * Resets view model state first. Code 113 shows nothing, and code 200 opens the response URL
     * only when it is non-empty. Other codes map to a string resource, with any server message
     * appended in brackets, such as "<error text> [card declined]".
     */
    @SuppressLint("InflateParams")
    private fun handleErrorResponse(response: PaymentIntentResponse) {
        viewModel!!.resetState()
        when (val returnCode = response.returnCode) {
            113 -> {}
            200 -> response.response?.url?.let {
                if (it.isNotEmpty()) openUrl(it)
            }
            else -> {
                val message = response.message
                val result = getString(ErrorCode.getErrorRes(returnCode, 1, true))
                val finalMessage =
                    if (message.isNullOrEmpty()) result else String.format("%s [%s]", result, message)
                showErrorToast(finalMessage, false)
            }
        }
    }

    /**
     * Builds the payment sheet on a copy of the card list, so filtering to types 0, 2, 21, 6 and
     * 20 leaves the view model's list unchanged. The dialog cannot be cancelled by back or by
     * touching outside, so only its buttons, the add-card screen or a replacing call close it.
     */
    @SuppressLint("InflateParams")
    private fun showPaymentMethods(result: MethodChannel.Result?) {
        pendingPaymentResult = result
        paymentDialog?.cancel()
        val cards = viewModel!!.getCards()
        val mCards = ArrayList(cards)
        PaymentCard2.removeCardsNotOfTypes(false, mCards, arrayListOf(0, 2, 21, 6, 20))

        val dialog = createBottomSheetDialog()
        dialog.setCancelable(false)

        val view = layoutInflater.inflate(R.layout.list_methods_dialog, null)

        val isWalletEnabled = viewModel!!.hasCustomizeWallet()
        val isBookOnline = viewModel!!.hasCards()
        val adapter = CardSelectionAdapter(this, isWalletEnabled, isBookOnline).apply {
            clear()
            addAll(mCards)
            setSelectedBalance(getItemLimit())
        }

        val currentCard = viewModel!!.getDefaultPaymentCard()
        // Preselects the default card's row, or row 0 when there is no default; indexOf gives -1
        // when the default card was filtered out of the copy.
        adapter.setSelectedPosition(if (currentCard != null) mCards.indexOf(currentCard) else 0)

        val applyButton = view.findViewById<View>(R.id.btnApply)

        val addCardLink = view.findViewById<View>(R.id.tvAddCard)
        if (viewModel!!.isWalletEnabled()) {
            showView(addCardLink)
        } else {
            hideView(addCardLink)
        }

        addCardLink.setClickLogger { startAddCard() }
        val cancelButton = view.findViewById<View>(R.id.btnCancel)
        // Apply stays disabled until a card is selected; each row click checks this again.
        applyButton.isEnabled = adapter.selectedCard != null

        // Apply answers the pending call (or pushes the card to Dart when none exists), sets the
        // card token and closes the sheet.
        applyButton.setClickLogger {
            val card = adapter.selectedCard ?: return@setClickLogger
            selectPaymentMethod(card, result)
            viewModel!!.setCardToken(card)
            dialog.cancel()
        }
        // Cancel re-sends the card that was the default when the sheet opened, so the pending call
        // is still answered; with no default card it becomes an "error/ignore" error.
        cancelButton.setClickLogger {
            selectPaymentMethod(currentCard, result)
            dialog.cancel()
        }

        val list = view.findViewById<ListView>(R.id.lvPaymentMethods)
        list.setOnItemClickListener { _, _, position, _ ->
            adapter.setSelectedPosition(position)
            applyButton.isEnabled = adapter.selectedCard != null
        }
        list.adapter = adapter

        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Expands the sheet fully once it is shown, because the content view only has a
        // bottom-sheet parent after the dialog is shown.
        dialog.setOnShowListener {
            val bottomSheet = view?.parent ?: return@setOnShowListener
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet as View)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        dialog.show()
        paymentDialog = dialog
    }

    @SuppressLint("InflateParams")
    private fun showPickupTimePicker(arguments: Any?, result: MethodChannel.Result) {
        val defaultTime = (arguments as? ArrayList<*>)?.get(0)
        val dialog = createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.dialog_date_time_picker, null)
        val datePicker = view.findViewById<DatePicker>(R.id.datePicker)
        val timePicker = view.findViewById<TimePicker>(R.id.timePicker)

        timePicker.setIs24HourView(viewModel!!.isCashOnDeliveryEnabled())

        val calendar = Calendar.getInstance()
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH)
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var minute = calendar.get(Calendar.MINUTE)

        if (defaultTime != null) {
            calendar.time = DateFormatter.parse(defaultTime.toString())
            year = calendar.get(Calendar.YEAR)
            month = calendar.get(Calendar.MONTH)
            day = calendar.get(Calendar.DAY_OF_MONTH)
            hour = calendar.get(Calendar.HOUR_OF_DAY)
            minute = calendar.get(Calendar.MINUTE)
        }

        timePicker.currentHour = hour
        timePicker.currentMinute = minute

        // This listener sets a separate, unused Calendar; the confirm handler reads the date from
        // the pickers directly.
        datePicker.init(year, month, day) { _, y, m, d -> Calendar.getInstance().set(y, m, d) }

        // The days a booking may be made ahead, turned into milliseconds. For example, 7 gives 7 ×
        // 86,400,000 = 604,800,000 ms, so the latest date is one week from now. Zero leaves
        // maxDate unset, with no upper limit.
        val timestamp = viewModel!!.maxBooks().toLong() * 24 * 3600 * 1000
        if (timestamp != 0L) {
            datePicker.maxDate = timestamp + Date().time
        }

        val (_, isBookNow, isBookLater) = if ("food".equals(jobType, true)) {
            viewModel!!.getPaymentMode() ?: FleetInfo3.FareEstimate()
        } else {
            viewModel!!.getPaymentType() ?: FleetInfo3.FareEstimate()
        }

        val confirmButton = view.findViewById<Button>(R.id.btnYes)
        // Set by both buttons before they cancel the dialog. Cancelling also fires the dismiss
        // listener, which checks this flag to avoid a second reply.
        var callBack = false

        confirmButton.setClickLogger {
            // Seconds are set to zero; milliseconds keep whatever value the calendar already had.
            val date = calendar.run {
                set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute, 0)
                time
            }
            callBack = true
            val map = hashMapOf<String, Any>()
            map["data"] = DateFormatter.format(date)
            map["status"] = "success"
            result.success(map)
            dialog.cancel()
        }

        val laterButton = view.findViewById<Button>(R.id.btnNo)
        // Answers "success" with no data, which the Dart side receives for the ASAP choice.
        laterButton.setText(R.string.asap)
        laterButton.setClickLogger {
            callBack = true
            val map = hashMapOf<String, Any>()
            map["status"] = "success"
            result.success(map)
            dialog.cancel()
        }
        // A fare estimate without book-later hides the dated confirm button, and one without
        // book-now hides the ASAP button.
        if (!isBookLater) {
            hideView(confirmButton)
        }
        if (!isBookNow) {
            hideView(laterButton)
        }
        dialog.setContentView(view)
        // Closing the sheet without pressing either button answers "error/ignore".
        dialog.setOnDismissListener {
            if (!callBack) {
                val map = hashMapOf<String, Any>()
                map["status"] = "error/ignore"
                result.success(map)
            }
        }

        dialog.show()

        // Runs after show() because the view's bottom-sheet parent and its behavior exist only
        // once the dialog is shown.
        val bottomSheet = view?.parent as View?

        (bottomSheet?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior.apply {
            if (this is BottomSheetBehavior<*>)
                state = BottomSheetBehavior.STATE_EXPANDED

        }
    }

    @SuppressLint("InflateParams")
    private fun showWalletWarning() {
        val dialog = createBottomSheetDialog()
        val view = layoutInflater.inflate(R.layout.wallet_warning_dialog, null)

        val btnTopup = view.findViewById<View>(R.id.btnTopupNow)
        val btnChangeMethod = view.findViewById<View>(R.id.btnChangeMethod)
        val btnCancel = view.findViewById<View>(R.id.btnCancel)

        if (viewModel!!.isPaidViaWalletOrCredit()) {
            showView(btnTopup)
            btnTopup.setClickLogger {
                dialog.cancel()
                viewModel!!.setCancelReason(viewModel!!.getCurrency())
                startActivity(TopupActivity.newIntent(this, null, 1))
            }
        }

        btnChangeMethod.setClickLogger {
            dialog.cancel()
            showPaymentMethods(null)
        }

        btnCancel.setClickLogger {
            hideKeyboard()
            dialog.cancel()
        }

        dialog.setContentView(view)
        dialog.show()

        val bottomSheet = view?.parent as View?

        (bottomSheet?.layoutParams as CoordinatorLayout.LayoutParams?)?.behavior.apply {
            if (this is BottomSheetBehavior<*>)
                state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Every emission of the create-order LiveData goes to handlePaymentResult with this call's
     * Result.
     */
    private fun createOrder(arguments: Any, result: MethodChannel.Result) {
        viewModel!!.createOrder(this@FoodActivity, arguments, jobType)
            .observe(this) { sendResultCallback(result, it) }
    }

    private fun sendResultCallback(result: MethodChannel.Result, res: Any?) {
        handlePaymentResult(res, result)
    }

    /**
     * Answers null when the intent has no merchantId extra or it is empty; otherwise answers
     * {action: "merchant", params: {merchantId}}.
     */
    private fun getDeepLink(result: MethodChannel.Result) {
        val merchantId = intent?.getStringExtra("merchantId")
        if (merchantId.isNullOrEmpty()) {
            result.success(null)
        } else {
            val map = hashMapOf<String, Any>()
            val params = hashMapOf<String, Any>()
            map["action"] = "merchant"
            params["merchantId"] = merchantId
            map["params"] = params
            result.success(map)
        }
    }

    private fun getEta(arguments: Any?, result: MethodChannel.Result) {
        viewModel!!.getCallEta(this, arguments, jobType).observe(this) {
            replyWithResponse(result, it)
        }
    }

    /**
     * A null ETA response answers success(true) rather than a map.
     */
    private fun replyWithResponse(result: MethodChannel.Result, dc: EtaResponse?) {
        if (dc == null) {
            result.success(true)
        } else {
            result.success(dc.toHashMapGson())
        }
    }

    /**
     * Arguments must be a map; the unchecked cast fails with a ClassCastException for any other
     * shape. A null merchant result answers with an error.
     */
    private fun handleMapRequest(call: MethodCall, location: Location?, result: MethodChannel.Result) {
        @Suppress("UNCHECKED_CAST")
        val filter = call.arguments as HashMap<String, Any?>
        viewModel!!.getHomeMerchants(filter, location).observe(this) { replyWithMap(result, it as HashMap<*, *>?) }
    }

    /**
     * A cached selectedLocation is turned into a Location with an empty provider name. Without a
     * cache the device location is requested, and it may arrive as null.
     */
    private fun handleHomeMerchants(call: MethodCall, result: MethodChannel.Result) {
        val cached = selectedLocation?.latLng
        if (cached != null) {
            val lastLocation = Location("").apply {
                latitude = cached.latitude
                longitude = cached.longitude
            }
            handleMapRequest(call, lastLocation, result)
        } else {
            requestLocation { sendWithLocation(call, it, result) }
        }
    }

    private fun sendWithLocation(call: MethodCall, location: Location?, result: MethodChannel.Result) {
        handleMapRequest(call, location, result)
    }

    /**
     * Unlike replyWithMapOrEmpty, a null map here answers with an "error" error instead of an
     * empty map.
     */
    private fun replyWithMap(result: MethodChannel.Result, map: HashMap<*, *>?) {
        if (map == null) {
            result.error("error", null, null)
        } else {
            result.success(map.toHashMapGson())
        }
    }

    private fun getAttributes(arguments: Any, result: MethodChannel.Result) {
        @Suppress("UNCHECKED_CAST")
        val filter = arguments as HashMap<String, Any?>
        viewModel!!.getAttributes(filter, jobType).observe(this) { replyWithValue(result, it) }
    }

    /**
     * A null value answers an empty map, never an error.
     */
    private fun replyWithValue(result: MethodChannel.Result, obj: Any?) {
        if (obj != null) {
            result.success(obj.toHashMapGson())
        } else {
            result.success(hashMapOf<String, Any>())
        }
    }

    private fun getMerchants(arguments: Any, result: MethodChannel.Result) {
        @Suppress("UNCHECKED_CAST")
        val filter = arguments as HashMap<String, Any?>
        viewModel!!.getMerchants(filter, jobType).observe(this) { replyWithDataOrEmpty(result, it) }
    }

    private fun getMerchant(arguments: Any, result: MethodChannel.Result) {
        if (arguments is ArrayList<*>) {
            val arg = arguments[0]
            viewModel!!.getMerchantDetail(arg).observe(this) { replyWithDataOrEmpty(result, it) }
        } else {
            result.success(hashMapOf<String, Any>())
        }
    }

    private fun getMenu(arguments: Any, result: MethodChannel.Result) {
        val arg = (arguments as? ArrayList<*>)?.get(0)
        if (arg == null) {
            result.success(hashMapOf<String, Any>())
        } else {
            viewModel!!.getMenuDetail(arg).observe(this) { replyWithMapOrEmpty(result, it) }
        }
    }

    private fun replyWithMapOrEmpty(result: MethodChannel.Result, map: HashMap<*, *>?) {
        if (map != null) {
            result.success(map.toHashMapGson())
        } else {
            result.success(hashMapOf<String, Any>())
        }
    }

    private fun replyWithDataOrEmpty(result: MethodChannel.Result, any: Any?) {
        if (any != null) {
            result.success(any.toHashMapGson())
        } else {
            result.success(hashMapOf<String, Any>())
        }
    }

    /**
     * Handler for the HomeChannel.REQUEST channel; only GET_HOME does work, and any other method
     * answers success(true).
     */
    private fun handleHomeRequest(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            HomeRequest.GET_HOME.rawValue -> {
                viewModel!!.getHome(jobType).observe(this) {
                    replyWithResult(result, it)
                }
            }

            else -> result.success(true)
        }
    }

    /**
     * A null result answers with an "error" error; anything else is sent as its Gson map.
     */
    private fun replyWithResult(result: MethodChannel.Result, any: Any?) {
        if (any == null) {
            result.error("error", null, null)
        } else {
            result.success(any.toHashMapGson())
        }
    }

    /**
     * Sorts order and payment outcomes by runtime type. AddressFields first answers "failed" and
     * then starts Stripe confirmation with the client secret, or opens the redirect URL when there
     * is no secret. A String is shown as an error and an Int goes to handleErrorCode; both, and
     * any other value including null, answer "failed".
     */
    private fun handlePaymentResult(res: Any?, result: MethodChannel.Result?) {
        when (res) {
            is OrderPaymentResult.AddressFields -> {
                replyFailed(result)
                if (!res.clientSecret.isNullOrEmpty()) {
                    startStripePayment(res)
                } else if (!res.redirectUrl.isNullOrEmpty()) {
                    dialOrOpen(res.redirectUrl)
                }
            }

            is OrderCreateResult -> {
                handleBookingCreated(res, result)
            }

            is String -> {
                showError(res)
                replyFailed(result)
            }

            is Int -> {
                handleErrorCode(res)
                replyFailed(result)
            }

            else -> replyFailed(result)
        }
    }

    /**
     * A null Result is skipped, so the bus and wallet-warning paths can use this without a pending
     * call.
     */
    private fun replyFailed(result: MethodChannel.Result?) {
        val map = hashMapOf<String, Any>()
        map["status"] = "failed"
        result?.success(map)
    }

    /**
     * Maps numeric failure codes from the view model to dialogs, toasts or follow-up screens. Code
     * 23 builds a response with returnCode -1 so handleErrorResponse shows its general error. Any
     * unmatched code is used as a string resource id inside runCatching, so an id that cannot be
     * resolved shows nothing.
     */
    private fun handleErrorCode(errorCode: Int) {
        when (errorCode) {
            6 -> showBookNoRateError()
            // A configured "error_required_credit_card" popup is shown with the user name and
            // currency filled in; without one the plain message is shown and the add-card flow
            // starts.
            7 -> {
                val popUp = viewModel!!.findPopUp("error_required_credit_card")
                if (popUp != null) {
                    val content = popUp.message.formatTemplate(
                        userName = viewModel!!.userName,
                        currency = viewModel!!.currencySymbol
                    )
                    DialogPresenter(this, popUp, content, { url -> startActivity(buildDeeplinkIntent(url, this)) }, {}).show()
                } else {
                    val message = getString(R.string.error_required_credit_card)
                    showError(message)
                    startAddCard()
                }
            }

            29 -> showLimitItemValueError()
            11 -> showWalletWarning()
            // Fetches outstanding receipts and warns only when the returned booking list is
            // non-empty.
            12 -> viewModel!!.getOutstandingReceipts().observe(this)
            { handleOutstandingPayment(it) }
            31 -> {
                val message =
                    getString(R.string.error_merchant_wallet_low)
                showError(message)
            }
            23 -> {
                val response = PaymentIntentResponse()
                response.returnCode = -1
                handleErrorResponse(response)
            }
            13 -> {
                val message = R.string.route_not_supported
                showErrorToastRes(message, false)
            }
            14 -> {
                val message = R.string.destination_must_diffirent_country
                showErrorToastRes(message, false)
            }
            19 -> {
                val message = R.string.extra_not_suitable_for_route
                showErrorToastRes(message, false)
            }
            15 -> {
                val message =
                    R.string.destination_out_of_service
                showErrorToastRes(message, false)
            }
            16 -> {
                val message =
                    R.string.extra_different_pickup
                showErrorToastRes(message, false)
            }
            17 -> {
                val message =
                    R.string.extra_destination_are_same
                showErrorToastRes(message, false)
            }
            18 -> {
                val message = R.string.extra_destination_out_of_service
                showErrorToastRes(message, false)
            }
            21 -> {
                val message =
                    getString(R.string.error_address_delivery_no_service)
                showError(message)
            }
            else -> {
                runCatching {
                    val message = getString(errorCode)
                    showError(message)
                }
            }
        }
    }

    /**
     * Does nothing for a null response or an empty booking list. A configured popup, or else a
     * two-button dialog, offers to open PaymentPendingActivity with the full response.
     */
    private fun handleOutstandingPayment(od: BookingListResponse?) {
        if (od?.response?.listBooking.isNullOrEmpty()) {
            return
        }
        val appName: String = getString(R.string.app_name)
        val popUp: PopUpModel? = viewModel!!.findPopUp("warning_outstading_payment")
        if (popUp != null) {
            val content: String = popUp.message.formatTemplate(
                userName = viewModel!!.userName,
                currency = viewModel!!.currencySymbol
            )
            DialogPresenter(this, popUp, content, { url -> startActivity(buildDeeplinkIntent(url, this)) }) {
                startActivity(PaymentPendingActivity.createIntent(this, od))
            }.show()
        } else {
            val message: String = getString(R.string.warning_outstading_payment, appName)
            showTwoButtonDialog(message, R.string.cancel, R.string.pay_now) {
                startActivity(PaymentPendingActivity.createIntent(this, od))
            }
        }
    }

    /**
     * Stops silently without add-card info and shows error_415 when the public key is empty.
     * PaymentConfiguration is set up before Stripe is built, since the key is read back from it;
     * the client secret is non-null because handlePaymentResult checks it before calling this.
     */
    private fun startStripePayment(res: OrderPaymentResult.AddressFields) {
        val addCardInfo = viewModel!!.getTripViewModel().addCardInfo ?: return
        val publicKey = addCardInfo.publicKey
        if (publicKey.isNullOrEmpty()) {
            showDialogRes(R.string.error_415)
            return
        }
        PaymentConfiguration.init(this@FoodActivity, publicKey)
        stripe = Stripe(this@FoodActivity, PaymentConfiguration.getInstance(this@FoodActivity).publishableKey)
        confirmStripePayment(stripe!!, res.clientSecret!!)
    }

    /**
     * Every result first goes through the Stripe handler when a Stripe instance exists. A first
     * value of 0 starts booking polling; otherwise a non-empty message is shown as an error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        stripe?.handleStripeResult(requestCode, data) {
            if (it.first == 0) {
                viewModel?.startBookPolling()
            } else if (!it.second.isNullOrEmpty()) {
                showErrorToast(it.second!!, true)
            }
        }

        when (requestCode) {
            ADD_CARD -> {
                val observer = pendingPaymentResult
                if (resultCode == Activity.RESULT_OK) {
                    // After a card is added with no pending call and no visible sheet, the new
                    // default card is pushed to Dart; otherwise the sheet is rebuilt with the
                    // pending call so it lists the new card.
                    val isShowingPayment = observer == null && paymentDialog?.isShowing != true
                    if (isShowingPayment) {
                        selectPaymentMethod(viewModel!!.getDefaultPaymentCard(), null)
                    } else {
                        showPaymentMethods(observer)
                    }
                } else {
                    // When adding a card is cancelled, the pending call is answered with an error
                    // only if a payment sheet exists and is hidden; with no sheet at all,
                    // isShowing == false is false and nothing replies.
                    val isPaymentDialogShowing = paymentDialog?.isShowing == false
                    if (isPaymentDialogShowing) {
                        selectPaymentMethod(null, observer)
                    }
                }
            }

            REQUEST_PROMO -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled promo screen re-sends the current promo: a non-null promo gives
                    // "success" with its data, and a null one gives "error/ignore".
                    replyPromo(selectedPromo, true)
                }
            }

            REQUEST_PICK_DESTINATION -> {
                val observer = pendingLocationResult
                pendingLocationResult = null
                // Only a result with a pending location call replies; a cancel or missing extra
                // answers success(true) through replyLocation(null).
                if (observer != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        val destination = data?.getSerializableExtra("destination")
                        replyLocation(destination as? Location2, observer)
                    } else {
                        replyLocation(null, observer)
                    }
                }
            }
        }
    }

    override val layoutRes: Int
        get() = R.layout.food_act
    override fun getViewModelClass(): Class<FoodViewModel>
        = FoodViewModel::class.java

    /**
     * jobType has to be read before setupMethodChannels(), because getDeliveryFlutterEngine(jobType) picks
     * the engine that the channels and the cached fragment use. The channels get their handlers
     * here, before the FlutterFragment is added, so calls from Dart after startup have a handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        jobType = intent?.getStringExtra("jobType") ?: "food"
        setupMethodChannels()
        super.onCreate(savedInstanceState)
        // Order-status emissions from the view model go to onBookingResult for as long as the
        // activity is alive.
        viewModel!!.getOrderStatusLiveData().observe(this, ::onBookingResult)
        // Uses the engine cached under "deliveryAppFlutterEngine", which is destroyed together
        // with the fragment.
        val flutterFragment = FlutterFragment.withCachedEngine("deliveryAppFlutterEngine")
            .destroyEngineWithFragment(true).build<FlutterFragment>()
        val topFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // The fragment is added only when the frame is empty, so a recreated activity does not
        // stack a second Flutter fragment over the restored one.
        if (topFragment == null) {
            addFragment(flutterFragment, R.id.contentFrame)
        }
    }

    /**
     * Back presses go to Dart; the activity closes only when Dart answers false. super is not
     * called, so an error or notImplemented answer leaves the screen open.
     */
    override fun onBackPressed() {
        createReceiveChannel().invokeMethod(
            FlutterMethod.BACK_PRESSED.rawValue,
            null,
            object : MethodChannel.Result {
                override fun success(result: Any?) {
                    if (result == false) {
                        finish()
                    }
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                }

                override fun notImplemented() {
                }
            }
        )
    }

    companion object {
        /**
         * Both extras are read back in onCreate (jobType) and getDeepLink (merchantId).
         */
        fun createIntent(context: Context, jobType: String, merchantId: String?): Intent {
            return Intent(context, FoodActivity::class.java).putExtra(
                "jobType",
                jobType
            ).putExtra("merchantId", merchantId)
        }

        /**
         * Request codes matched in onActivityResult; each must differ from the others and from the
         * 1 used for the web screen.
         */
        private const val REQUEST_PROMO = 33
        private const val ADD_CARD = 105
        private const val REQUEST_PICK_DESTINATION = 1236
        private const val DEEP_LINK_PREFIX = "examplesgp://"
        private const val APP_NAME = "example_p"
    }

}
