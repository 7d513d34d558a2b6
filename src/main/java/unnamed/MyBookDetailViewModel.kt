/*
 * Backs the booking detail screens: methods build a JSONObject or HashMap body, run it through
 * launchRequest on viewModelScope against the AppRepository, and post the result to a LiveData2
 * field, or call() that field on error so observers still hear back. Changing a stop takes several
 * steps. updateLocation stores the picked stop in destination or exDestination and sets
 * exDestMode. checkEta then asks for a fare and either posts a confirm message or sends the change
 * at once, and confirmBookMessage sends the stored stop after the user confirms. The fare kept in
 * etaFare is written to the stored booking once a change succeeds. Most properties are plain reads
 * of repository state or of fleet settings from prefs(), and the tap handlers near the end only
 * post values for the host screen to act on.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import android.view.View
import androidx.lifecycle.viewModelScope
import com.gojo.customer.R
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import unnamed.PriceFormatter.Companion.instance as FormatUtils
import unnamed.Location2 as BookingLocation
import unnamed.EmergencyContact as TollFare
import unnamed.EtaResponse as EtaEvent
import unnamed.DeliveryInfo.MenuData as PackageMenuData
import unnamed.UserInfo.ConfigFlag

class MyBookDetailViewModel @Inject constructor() : AppViewModel() {
    /**
     * Last menu detail returned by fetchMenuDetail, kept next to menuDetailLive so it can be read
     * without observing; null until a fetch succeeds.
     */
    var menuDetail: MenuDetail? = null
    val updateResponse = LiveData2<UpdateResponse>()
    /**
     * Set by updateBookDetails to the server's error code, or to an empty string when the failed
     * response has none.
     */
    val errorCode = LiveData2<String>()
    val linkTrackResponse = LiveData2<LinkTrackResponse>()
    val noteEvent = LiveData2<NoteEvent>()
    val routeState = LiveData2<RouteState>()
    val destinationEvent = LiveData2<DestinationEvent>()
    val updateLocation = LiveData2<UpdateLocationEvent>()
    val cancelAmount = LiveData2<CancelAmountResponse>()
    val retryResponse = LiveData2<RetryResponse>()
    val confirmMessage = LiveData2<String>()
    val titleMessage = LiveData2<String>()
    val reloadSignal = LiveData2<Boolean>()
    val refreshSignal = LiveData2<Boolean>()
    val noteMessage = LiveData2<String?>()
    val cancelMessage = LiveData2<String?>()
    val dialogMessage = LiveData2<String?>()
    val etaInfo = LiveData2<EtaInfo>()
    /**
     * The extra-stop counterpart of etaInfo, posted by changeExDestination.
     */
    val exEtaInfo = LiveData2<EtaInfo>()
    val driverInfo = LiveData2<DriverInfo>()
    val extraFlag = LiveData2<Boolean>()
    val shareLocationResponse = LiveData2<ShareLocationResponse>()
    val etaEvent = LiveData2<EtaEvent>()
    val emergencyContacts = LiveData2<List<TollFare>>()
    /**
     * Posted by updateLocation for a new extra stop: 1 when it lies within 50 m of the pickup, 2
     * when it lies within 50 m of the destination.
     */
    val pickupMatch = LiveData2<Int>()
    /**
     * Posted by updateLocation for a new destination: 2 when it lies within 50 m of the first
     * extra stop, 1 when the booking has no extra stops and it lies within 50 m of the pickup.
     */
    val exDestMatch = LiveData2<Int>()
    val bookingFlag = LiveData2<Boolean>()
    val modeLive = LiveData2<Int>()
    val listCardResponse = LiveData2<ApiResponse>()
    val menuDetailLive = LiveData2<MenuDetail>()
    /**
     * Stop picked by the latest non-extra updateLocation; it becomes null when the intent carried
     * none, and confirmBookMessage then sends nothing.
     */
    private var destination: BookingLocation? = null
    private var exDestination: BookingLocation? = null
    /**
     * Chooses which stored stop confirmBookMessage and checkEta send; set by updateLocation once
     * the booking is found.
     */
    private var exDestMode = false
    /**
     * Fare from the latest checkEta response, or null when it had none; after a successful change
     * its typeRate replaces the booking's etaTypeRate.
     */
    private var etaFare: BookEta? = null

    /**
     * Every repository call in this class goes through this accessor to the inherited repository.
     */
    private fun repository(): AppRepository = repository

    fun setMode(mode: Int) {
        modeLive.setValue(mode)
    }

    /**
     * isInProgress reads this flag, so it stays true for the life of this view model once set.
     */
    fun enableBookingFlag() {
        bookingFlag.setValue(true)
    }

    val retryLimit: Int
        get() = repository().maxRetries

    /**
     * Hands the booking to repository().isBookValid; loadBookDetail calls this for a booking the
     * server returns with returnCode 1.
     */
    fun updateBook(book: Booking) {
        repository().isBookValid(book)
    }

    fun recentSearches(): ArrayList<String> {
        return repository().recentSearches
    }

    fun setDarkMode(enabled: Boolean) {
        repository().setDarkMode(enabled)
    }

    /**
     * Reads the picked location from the intent and stores it for confirmBookMessage. It then
     * either reports a clash through pickupMatch or exDestMatch, or asks for an ETA. It does
     * nothing when bookID is null or no stored book has that id.
     */
    fun updateLocation(
        context: Context,
        data: Intent?,
        from: Int?,
        bookID: String?,
        hideFare: Boolean,
        isExtra: Boolean
    ) {
        if (bookID != null) {
            // The lookup goes through findBook, so an unknown id stops here before exDestMode or
            // any stored stop changes.
            val book = findBook(bookID) ?: return
            // Set before any early return, so a later confirmBookMessage sends the request for
            // this same kind of stop.
            exDestMode = isExtra
            if (isExtra) {
                // Only a serialized Location2 is accepted; a missing or other extra yields null,
                // which clears exDestination and skips the distance checks.
                val obj = data?.getSerializableExtra("extraDestination")
                val location = if (obj is BookingLocation) obj else null
                exDestination = location
                if (location != null) {
                    location.from = from
                    // The booking needs both a pickup and a destination here; !! throws when
                    // either is null.
                    val pickup = book.pickup!!.latLng
                    val destination = book.destination!!.latLng
                    val exDestination = location.latLng
                    // Location.distanceBetween writes the distance in metres into floats[0]; the
                    // same array is reused for the second check.
                    val floats = FloatArray(1)
                    Location.distanceBetween(
                        pickup.latitude,
                        pickup.longitude,
                        exDestination.latitude,
                        exDestination.longitude,
                        floats
                    )
                    // within 50 m of the pickup
                    if (floats[0] <= 50.0f) {
                        // Example: a new extra stop 30 m from the pickup gives floats[0] = 30.0,
                        // so 1 is posted and no ETA is requested; at 51 m the code goes on to the
                        // destination check.
                        pickupMatch.value = 1
                        return
                    }
                    // Compared with the booking's main destination, which is read from the stored
                    // booking and not from the destination field.
                    Location.distanceBetween(
                        destination.latitude,
                        destination.longitude,
                        exDestination.latitude,
                        exDestination.longitude,
                        floats
                    )
                    // within 50 m of the destination
                    if (floats[0] <= 50.0f) {
                        pickupMatch.value = 2
                        return
                    }
                    // Reached only when the extra stop is more than 50 m from both the pickup and
                    // the destination.
                    checkEta(location, bookID, hideFare, context)
                }
            } else {
                // Same rule as the extra branch: anything other than a Location2 under
                // "destination" clears the stored destination.
                val obj = data?.getSerializableExtra("destination")
                val location = if (obj is BookingLocation) obj else null
                destination = location
                if (location != null) {
                    location.from = from
                    val destination = location.latLng
                    val extra = book.extraDestinations
                    // When extra stops exist, the new destination is compared only with the first
                    // of them, and the pickup is not checked in this branch.
                    if (extra != null && !extra.isEmpty()) {
                        val extraDestination = extra[0].latLng
                        val floats = FloatArray(1)
                        Location.distanceBetween(
                            destination.latitude,
                            destination.longitude,
                            extraDestination.latitude,
                            extraDestination.longitude,
                            floats
                        )
                        // Example: a new destination 20 m from the first extra stop posts 2 and
                        // sends nothing.
                        if (floats[0] <= 50.0f) {
                            exDestMatch.value = 2
                            return
                        }
                    } else {
                        // Without extra stops the pickup is the stop to compare against; !! throws
                        // when the booking has no pickup.
                        val pickup = book.pickup!!.latLng
                        val floats = FloatArray(1)
                        Location.distanceBetween(
                            destination.latitude,
                            destination.longitude,
                            pickup.latitude,
                            pickup.longitude,
                            floats
                        )
                        if (floats[0] <= 50.0f) {
                            exDestMatch.value = 1
                            return
                        }
                    }
                    // Sent only when no 50 m clash was found above.
                    checkEta(location, bookID, hideFare, context)
                }
            }
        }
    }

    /**
     * Returns null when no booking matches; updateLocation and both change methods stop early in
     * that case.
     */
    fun findBook(bookID: String?): Booking? {
        return repository().getMessageById(bookID)
    }

    /**
     * No result handler is passed, so whatever subscribe or fetchPrices returns is not read here;
     * subscribeDriver is its only caller and passes true.
     */
    private fun callSubscribe(userId: String, subscribe: Boolean) {
        val queries = RequestParams.userParams(userId)
        launchRequest(viewModelScope, {
            if (subscribe) {
                repository().subscribe(queries)
            } else {
                repository().fetchPrices(queries)
            }
        })
    }

    fun isSubscribed(): Boolean {
        return repository().isSubscribed
    }

    fun isWalletEnabled(): Boolean {
        return repository().isWalletEnabled
    }

    fun subscribeDriver(userId: String) {
        callSubscribe(userId, true)
    }

    /**
     * Shows the loader; the result or error callback hides it and posts to cancelAmount, which
     * gets call() on failure.
     */
    fun cancelBook(fleetId: String?, bookId: String?) {
        showLoading()
        // Both fleetId and bookId must be non-null; !! throws otherwise.
        val queries = RequestParams.cancelAmountParams(fleetId!!, bookId!!)
        launchRequest(viewModelScope, {
            repository().fetchCouponCodes(queries)
        }, {
            hideLoading()
            cancelAmount.value = it
        }, onError = {
            hideLoading()
            cancelAmount.call()
        })
    }

    /**
     * With a null userId the key is dropped, because org.json's put with a null value removes the
     * name.
     */
    fun requestDriverInfo(userId: String?) {
        val jSONObject = JSONObject()
        jSONObject.put("userId", userId)
        launchRequest(viewModelScope, {
            repository().fetchCalls(jSONObject)
        }, {
            driverInfo.setValue(it)
        }, onError = {
            driverInfo.call()
        })
    }

    /**
     * The body is the stop serialized by Gson, plus bookId and the booking's fleetId; it returns
     * without a request when the booking is not found.
     */
    private fun changeDestination(destination: BookingLocation, bookID: String) {
        val book = findBook(bookID) ?: return
        val jSONObject = JSONObject(Gson().toJson(destination))
        jSONObject.put("bookId", bookID)
        jSONObject.put("fleetId", book.fleetId)
        launchRequest(viewModelScope, {
            repository().changeDestination(jSONObject)
        }, {
            hideLoading()
            // returnCode 1 means the change was accepted; the stop is then written into the stored
            // booking.
            if (it.returnCode == 1) {
                repository().moveBookToLocation(bookID, destination)
                var rate = book.etaTypeRate
                // The rate falls back to the booking's own etaTypeRate when checkEta found no
                // fare.
                val fare = etaFare
                if (fare != null) {
                    rate = fare.typeRate
                    repository().updateBookEta(bookID, fare.typeRate, fare)
                }
                // The EtaInfo carries the stop held in the destination field, which updateLocation
                // filled, together with the rate chosen above.
                val info = EtaInfo(this.destination, rate)
                etaInfo.setValue(info)
            } else {
                val info = it.info
                // The three flags are tested in order (limitPOBDistance, validDOCountry,
                // validDiffPUCountry) and the first false one picks the EtaInfo; example:
                // limitPOBDistance true and validDOCountry false posts EtaInfo(validCountry =
                // false), while a null info or all three true posts null.
                if (info == null || info.limitPOBDistance) {
                    if (info == null || info.validDOCountry) {
                        if (info == null || info.validDiffPUCountry) {
                            etaInfo.setValue(null)
                        } else {
                            etaInfo.setValue(EtaInfo(validDest = false))
                        }
                    } else {
                        etaInfo.setValue(EtaInfo(validCountry = false))
                    }
                } else {
                    etaInfo.setValue(EtaInfo(available = false))
                }
            }
        }, onError = {
            hideLoading()
            etaInfo.call()
        })
    }

    /**
     * Sends whichever location the last updateLocation stored, as an extra stop when
     * exDestMode is set. When that location is null, nothing is sent and no loader is shown.
     */
    fun confirmBookMessage(bookID: String) {
        if (exDestMode) {
            val location = exDestination
            if (location != null) {
                // The loader is hidden in the change request's result or error callback.
                showLoading()
                changeExDestination(location, bookID)
            }
        } else {
            val location = destination
            if (location != null) {
                showLoading()
                changeDestination(location, bookID)
            }
        }
    }

    private fun checkEta(
        destination: BookingLocation,
        bookID: String?,
        hideFare: Boolean,
        context: Context
    ) {
        // The body sends bookId, "pegasus" set to true, and a destination object that holds only
        // the stop's geo.
        if (bookID == null) return
        val jSONObject = HashMap<String, Any>()
        val hashMap = HashMap<String, Any?>()
        // The stop must have a geo value; !! throws otherwise.
        hashMap["geo"] = destination.geo!!
        jSONObject["bookId"] = bookID
        jSONObject["pegasus"] = true
        jSONObject["destination"] = JSONObject(hashMap)
        showLoading()
        launchRequest(viewModelScope, {
            repository().fetchEta(jSONObject)
        }, {
            // The fare is stored even when null, so a response without one clears a fare kept from
            // an earlier check.
            val bookEta = it.response?.eta?.fare
            etaFare = bookEta
            // A fare that is present and not actualFare must be confirmed by the user; otherwise
            // the change is sent without asking.
            if (bookEta != null && !bookEta.actualFare) {
                val currencyISO = bookEta.currencyISO
                // A missing etaFare is formatted as 0.0 in the fare's currency.
                val str = FormatUtils.formatCurrency(
                    currencyISO, bookEta.etaFare ?: 0.0
                )
                // With hideFare the placeholder gets an empty string, so the confirm text shows no
                // amount.
                val confirmDest = if (hideFare) context.getString(
                    R.string.confirm_change_destination,
                    ""
                ) else context.getString(
                    R.string.confirm_change_destination,
                    str
                )
                confirmMessage.setValue(confirmDest)
            } else {
                // The extra stop is read from the field, so it must still hold the location stored
                // by updateLocation; changeExDestination returns early if it is null.
                if (exDestMode) {
                    changeExDestination(exDestination, bookID)
                } else {
                    changeDestination(destination, bookID)
                }
            }
        }, onError = {
            handleError()
        })

    }

    /**
     * Without a location the body is an empty object; the loader is hidden by the success or error
     * lambda.
     */
    fun loadWalletBalance(location: LatLng?) {
        showLoading()
        val jSONObject = JSONObject()
        if (location != null) {
            val jSONArray = JSONArray()
            // geo is written longitude first, then latitude: LatLng(10.5, 106.7) becomes [106.7,
            // 10.5].
            jSONArray.put(location.longitude)
            jSONArray.put(location.latitude)
            jSONObject.put("geo", jSONArray)
        }
        networkBoundResource2(viewModelScope,
            {
                repository().fetchListCard(jSONObject)
            }, {
                hideLoading()
                listCardResponse.setValue(it)
            }, {
                // The third lambda hands the fetched response to repository().saveResponse.
                repository().saveResponse(it)
            }, {
                hideLoading()
                listCardResponse.call()
            })
    }


    /**
     * Returns without a request when the booking is missing or no extra stop is given; checkEta
     * relies on this when exDestination is null.
     */
    private fun changeExDestination(destination: BookingLocation?, bookID: String) {
        val book = findBook(bookID) ?: return
        if (destination == null) return
        val jSONObject = JSONObject()
        jSONObject.put("bookId", bookID)
        jSONObject.put("fleetId", book.fleetId)
        // The request lists just this one stop, built by Location2.listToJson from a one-element
        // list.
        jSONObject.put(
            "extraDestination",
            JSONArray(BookingLocation.listToJson(arrayListOf(destination)))
        )
        launchRequest(viewModelScope, {
            repository().changeExtraDestination(jSONObject)
        }, {
            hideLoading()
            if (it.returnCode == 1) {
                // On success the stored booking's locations are updated with the same one-element
                // list.
                repository().updateBookLocations(
                    bookID,
                    arrayListOf(destination)
                )
                var rate = book.etaTypeRate
                val fare = etaFare
                if (fare != null) {
                    rate = fare.typeRate
                    repository().updateBookEta(bookID, fare.typeRate, fare)
                }
                // Unlike changeDestination, the EtaInfo here uses the parameter stop.
                val info = EtaInfo(destination, rate)
                exEtaInfo.setValue(info)
            } else {
                val info = it.info
                // Same ordered flag checks as changeDestination, posted to exEtaInfo instead of
                // etaInfo.
                if (info == null || info.limitPOBDistance) {
                    if (info == null || info.validDOCountry) {
                        if (info == null || info.validDiffPUCountry) {
                            exEtaInfo.setValue(null)
                        } else {
                            exEtaInfo.setValue(EtaInfo(validDest = false))
                        }
                    } else {
                        exEtaInfo.setValue(EtaInfo(validCountry = false))
                    }
                } else {
                    exEtaInfo.setValue(EtaInfo(available = false))
                }
            }
        }, onError = {
            hideLoading()
            exEtaInfo.call()
        })

    }

    /**
     * The result goes to destinationEvent, which gets call() on failure.
     */
    fun loadVehicleType(fleetId: String?, requestId: String?, who: Int) {
        val queries = RequestParams.fleetInfoParams(fleetId, requestId, who)
        launchRequest(viewModelScope, {
            repository().getFleetInfo(queries)
        }, {
            destinationEvent.setValue(it)
        }, onError = {
            destinationEvent.call()
        })

    }

    fun openDirections(
        context: Context, start: String, end: Array<String>, travelMode: String?
    ) {
        launchRequest(viewModelScope,
            {
                // The route is fetched through create2 with this repository, not directly from the
                // repository.
                create2(context, repository()).fetchRoute(
                    start,
                    end,
                    true,
                    travelMode
                )
            },
            {
                // Only RouteState and RouteError results are handled; any other result posts
                // nothing.
                if (it is RouteState) {
                    routeState.setValue(it)
                } else if (it is RouteError) {
                    // RouteError code 1 clears the current route with setRoute(null) and loads it
                    // again through loadRoute; any other code goes to handleError.
                    if (it.code == 1) {
                        setRoute(null)
                        loadRoute(repository())
                    } else {
                        handleError()
                    }
                }
            })
    }

    fun setNoteMessage(message: String?) {
        noteMessage.setValue(message)
    }

    fun setCancelMessage(message: String?) {
        cancelMessage.setValue(message)
    }

    fun setDialogMessage(message: String?) {
        dialogMessage.setValue(message)
    }

    fun setExtraFlag(flag: Boolean) {
        extraFlag.setValue(flag)
    }

    fun resetMode() {
        // 1 is the mode value written by resetMode.
        setMode(1)
    }

    fun setTitleMessage(message: String?) {
        titleMessage.setValue(message)
    }

    val userConfigFlag: ConfigFlag
        get() {
            return repository().userPreference
        }

    /**
     * Returns sipCC only when trip settings allow paxCallCC and the passenger's callCCVoip is
     * true; otherwise null, and sipCC itself may still be null.
     */
    val sipCallNumber: String?
        get() {
            val status = repository().tripSettings
            if (status != null && status.paxCallCC) {
                val passenger = status.passenger
                if (passenger != null && passenger.callCCVoip == true) {
                    return status.sipCC
                }
            }
            return null
        }
    /**
     * The same two checks as sipCallNumber, returned as a Boolean.
     */
    val isPassengerVoipEnabled: Boolean
        get() {
            val status = repository().tripSettings
            if (status != null && status.paxCallCC) {
                val passenger = status.passenger
                if (passenger != null && passenger.callCCVoip == true) {
                    return true
                }
            }
            return false
        }

    val isBookingValid: Boolean
        get() = repository().isBookingValid
    val isPaymentReady: Boolean
        get() = repository().isPaymentReady
    val isCardValid: Boolean
        get() = repository().isCardValid
    val isVerifyEnabled: Boolean
        get() {
            // False when there are no settings.
            val booking = repository().settings
            return booking?.isTurnOnVerify() == true
        }
    val isDebugEnabled: Boolean
        get() = repository().isDebugEnabled
    val isUpgradable: Boolean
        get() = repository().isUpgradable
    val isSosEnabled: Boolean
        get() = repository().isSafetyEnabled
    val address: String
        get() = repository().getAddress()
    val bookTitle: String
        get() = repository().bookTitle
    val versionName: String
        get() = repository().getVersion()
    val lastMessage: String?
        get() = repository().lastMessage
    val selectedBookCount: Int
        get() = repository().selectedBookCount
    val pendingCount: Int?
        get() = repository().pendingCount

    fun isBookSaved(bookId: String): Boolean {
        return repository().isBookSaved(bookId)
    }

    /**
     * The same paxCallCC gate as the VoIP checks, but it tests the passenger's callCCMobile.
     */
    val canCallCustomerMobile: Boolean
        get() {
            val status = repository().tripSettings
            if (status != null && status.paxCallCC) {
                val passenger = status.passenger
                if (passenger != null && passenger.callCCMobile == true) {
                    return true
                }
            }
            return false
        }
    /**
     * Unlike the customer-call checks, this one has no paxCallCC gate, only the passenger's
     * callDriverVoip.
     */
    val isVoipEnabled: Boolean
        get() {
            val status = repository().tripSettings
            return status != null && (status.passenger?.callDriverVoip == true)
        }
    /**
     * True when there are no trip settings or when forApp is false; otherwise it needs
     * passenger.callDriverMobile true, so forApp true with a null passenger gives false.
     */
    val canCallDriverMobile: Boolean
        get() {
            val status = repository().tripSettings ?: return true
            return !status.forApp || (status.passenger?.callDriverMobile == true)
        }

    fun isFirstLaunch(): Boolean {
        return repository().isFirstLaunch
    }

    val isSuccessful: Boolean
        get() = repository().isSuccessful
    val isUpdateAvailable: Boolean
        get() = repository().isUpdateAvailable
    val isLoggedIn: Boolean
        get() = repository().isLoggedIn
    val customizeWallet: Boolean
        get() {
            val tripInfo = repository().tripInfo
            // A null tripInfo or a null customizeWallet both read as false.
            return tripInfo != null && tripInfo.customizeWallet == true
        }

    fun hasActiveOrder(): Boolean {
        return repository().hasActiveOrder()
    }

    fun signalReload() {
        reloadSignal.setValue(true)
    }

    fun signalRefresh() {
        refreshSignal.setValue(true)
    }

    /**
     * Only the request lambda is passed, so the SOS response is not read here.
     */
    fun sendCurrentLocation(latLng: LatLng, bookId: String?) {
        val jSONObject = RequestParams.sosParams(latLng, bookId)
        launchRequest(viewModelScope, {
            repository().sendSos(jSONObject)
        })
    }

    fun trackDriver(userId: String) {
        val jSONObject = RequestParams.userParams(userId)
        launchRequest(viewModelScope, {
            repository().trackDriver(jSONObject)
        }, {
            // Any returnCode other than 1 posts nothing.
            if (it.returnCode == 1) {
                val location = UpdateLocationEvent()
                val cur = it.cur
                // cur is read as [latitude, longitude] by index, so it needs at least two entries;
                // when cur is null, lat and lon keep UpdateLocationEvent's defaults.
                if (cur != null) {
                    location.lat = cur[0]
                    location.lon = cur[1]
                }
                // The event asks the map to focus on the driver identified by userId.
                location.focusDirection = true
                location.userId = userId
                updateLocation.setValue(location)
            }
        })
    }

    fun startLocationRequest(bookId: String) {
        val jSONObject = HashMap<String, Any>()
        jSONObject["bookId"] = bookId
        // Both callbacks are empty, so neither the result nor an error reaches the screen.
        launchRequest(viewModelScope, {
            repository().sendSMS(jSONObject)
        }, {
        }, onError = {
        })
    }

    fun fetchMenuDetail(menuData: PackageMenuData, currencyISO: String) {
        val jSONObject = HashMap<String, Any>()
        jSONObject["currency"] = currencyISO
        // The menu must have selectedItems; !! throws otherwise.
        jSONObject["items"] = menuData.selectedItems!!
        launchRequest(viewModelScope, {
            repository().getMenuDetails(jSONObject)
        }, {
            // menuDetailLive is posted before the menuDetail field is set.
            menuDetailLive.setValue(it)
            menuDetail = it
        }, onError = {
            menuDetailLive.call()
            handleError()
        })
    }

    fun updateNote(note: String, bookId: String?) {
        val jSONObject = JSONObject()
        jSONObject.put("note", note)
        // A null bookId drops the key from the body, as org.json's put removes a name given null.
        jSONObject.put("bookId", bookId)
        launchRequest(viewModelScope, {
            repository().updateNote(
                jSONObject
            )
        }, {
            // Only on returnCode 1 is the note copied onto the response, posted, and saved;
            // bookId!! throws on that path when bookId is null.
            if (1 == it.returnCode) {
                it.note = note
                noteEvent.setValue(it)
                repository().saveBookNote(bookId!!, note)
            }
        })
    }

    fun setShareLocation(bookId: String, isShare: Boolean) {
        val jSONObject = JSONObject()
        jSONObject.put("bookId", bookId)
        jSONObject.put("shareLocation", isShare)
        launchRequest(viewModelScope, {
            repository().getAppConfig(
                jSONObject
            )
        }, {
            // The response is posted and the share flag stored without checking its returnCode.
            shareLocationResponse.setValue(it)
            repository().setLocationTracking(isShare)
            repository().setBookPickedUp(bookId, isShare)
        }, onError = {
            shareLocationResponse.call()
        })
    }

    fun updateTip(bookId: String, tip: Int) {
        showLoading()
        val jSONObject = HashMap<String, Any>()
        jSONObject["bookId"] = bookId
        jSONObject["tip"] = tip
        launchRequest(viewModelScope, {
            repository().getMyWallet(
                jSONObject
            )
        }, {
            hideLoading()
            // The tip value is passed to repository().setBookCount for this booking whatever the
            // response holds.
            repository().setBookCount(bookId, tip)
            etaEvent.setValue(it)
        }, onError = {
            hideLoading()
            etaEvent.call()
        })
    }

    fun retryDispatch(bookId: String) {
        showLoading()
        val jSONObject = JSONObject()
        jSONObject.put("bookId", bookId)
        launchRequest(viewModelScope, {
            repository().retryDispatch(jSONObject)
        }, {
            hideLoading()
            // On success the booking is passed to setFavorite with false before retryResponse is
            // posted.
            repository().setFavorite(bookId, false)
            retryResponse.setValue(it)
        }, onError = {
            handleError()
        })
    }

    fun getContacts() {
        launchRequest(viewModelScope, {
            repository().tollFareService()
        }, {
            // This call treats returnCode 200 as success, unlike the other calls here, which check
            // for 1.
            if (it.returnCode == 200) {
                emergencyContacts.setValue(it.response)
            } else {
                emergencyContacts.call()
            }
        }, onError = {
            emergencyContacts.call()
        })
    }

    fun updateBookDetails(
        bookId: String, note: String?, source: BookingLocation?, dest: BookingLocation?, service: ArrayList<out AddService?>?
    ) {
        // The body is {"jupiter": {"jobType": "intercity"}, "params": {bookId, note, pickup?,
        // destination?, services?}}.
        val jSONObject = JSONObject()
        val jSONObject2 = JSONObject()
        jSONObject2.put("jobType", "intercity")
        val jSONObject3 = JSONObject()
        jSONObject3.put("bookId", bookId)
        // A null note drops the key.
        jSONObject3.put("note", note)
        if (source != null) {
            jSONObject3.put("pickup", JSONObject(Gson().toJson(source as Any?)))
        }
        if (dest != null) {
            jSONObject3.put("destination", JSONObject(Gson().toJson(dest as Any?)))
        }
        if (dest != null) {
            jSONObject3.put("destination", JSONObject(Gson().toJson(dest as Any?)))
        }
        // Services are sent only when the list is non-null and non-empty.
        if (service != null && service.isNotEmpty()) {
            jSONObject3.put("services", JSONArray(Gson().toJson(service as Any?)))
        }
        jSONObject.put("jupiter", jSONObject2)
        jSONObject.put("params", jSONObject3)
        launchRequest(viewModelScope, {
            repository().updateIntercityBooking(
                jSONObject
            )
        }, {
            // Success needs code == true and a non-null info; that booking is passed to
            // isBookValid before updateResponse is posted.
            if (it.code == true && it.info != null) {
                repository().isBookValid(it.info!!)
                updateResponse.setValue(it)
            } else {
                // A failed response reaches observers through errorCode, while a failed request
                // calls updateResponse instead.
                errorCode.setValue(it.error?.code ?: "")
            }
        }, onError = {
            updateResponse.call()
        })
    }

    fun openTracking() {
        launchRequest(viewModelScope, {
            repository().fetchLinkTrack(
                repository().getPlatformName()
            )
        }, {
            linkTrackResponse.setValue(it)
        }, onError = {
            handleError()
        })
    }

    // What the booking screens (BookDetailFragment, BookDetailFragment2, BookDetailConfirmFragment,
    // BookTransportFragment, BookTransportFragment2, ParcelOrderBottomFragment) ask of this view
    // model. A tap the host screen (BookDetailFragment2) carries out is posted to a LiveData2 it
    // observes.
    val statusEvents = LiveData2<BookStatusResponse>()
    /**
     * Receives the bookId passed to editNote.
     */
    val instructionEvents = LiveData2<String?>()
    val permissionEvents = LiveData2<Boolean>()
    val messagesEvents = LiveData2<Boolean>()
    val shareToggleEvents = LiveData2<Boolean>()
    val bookUpdateRequests = LiveData2<String?>()
    /**
     * Receives the bookId passed to editDestination.
     */
    val pickupChangeEvents = LiveData2<String?>()
    /**
     * Receives the bookId passed to editExtraDestination.
     */
    val extraDestinationEvents = LiveData2<String?>()
    val deliveryDetailsEvents = LiveData2<Boolean>()
    /**
     * Receives the bookId passed to openAddServices.
     */
    val addServicesEvents = LiveData2<String?>()
    var isShareLocationPrompted = false
    var isDriverInfoExpanded = false

    // The signed-in account's fleet info is kept in the fleet store, not on the stored account: the fleet's
    // settings below are read from the store (prefs()).
    private val fleet: FleetInfo3?
        get() = repository().getCurrentAccount()?.fleetInfo

    /** Call the driver: the host checks the call permission and calls. */
    fun callDriver() {
        // No permission check happens here; the value just reaches permissionEvents' observers.
        permissionEvents.value = true
    }

    fun chatWithDriver() {
        messagesEvents.value = true
    }

    fun editDestination(bookId: String?) {
        pickupChangeEvents.value = bookId
    }

    fun editExtraDestination(bookId: String?) {
        extraDestinationEvents.value = bookId
    }

    fun editNote(bookId: String?) {
        instructionEvents.value = bookId
    }

    fun openAddServices(bookId: String?) {
        addServicesEvents.value = bookId
    }

    fun openOrderDetail() {
        deliveryDetailsEvents.value = true
    }

    /** The first screen's data: the emergency contacts the SOS dialog lists. */
    fun loadInitialData() {
        getContacts()
    }

    fun refreshBookStatus(bookId: String) {
        loadBookDetail(null, bookId)
    }

    /** The booking as the server has it now ("/api/v3/booking/get_info"); a found one is stored. */
    fun loadBookDetail(fleetId: String?, bookId: String?) {
        // A null fleetId or bookId leaves that key out, so refreshBookStatus sends only bookId.
        val params = HashMap<String, Any>()
        if (fleetId != null) params["fleetId"] = fleetId
        if (bookId != null) params["bookId"] = bookId
        launchRequest(viewModelScope, {
            repository().fetchNearbyCars(params)
        }, {
            val book = it.response
            // The booking goes to updateBook only when returnCode is 1 and a response exists, but
            // statusEvents is posted for every result so the screen can react to failures too.
            if (it.returnCode == 1 && book != null) {
                updateBook(book)
            }
            statusEvents.setValue(it)
        }, onError = {
            statusEvents.call()
        })
    }

    fun onBookCancelled(bookId: String) {
        // Hands the id to repository().removeBook, with no server request.
        repository().removeBook(bookId)
    }

    fun imageBaseUrl(): String? = prefs().serverImage

    /** Times are shown in 24-hour form when the fleet says so. */
    fun timeFormat(): Boolean = prefs().isFormat24Hour()

    fun isTipEnabled(): Boolean = prefs().isTipActive()

    /** How addresses are shown (Location2.shortAddress): the fleet's address format. */
    fun addressType(): Int = prefs().getGoogleAddress()

    fun isTrackingEnabled(): Boolean = prefs().isShowTrackLink()

    fun isShowCompanyName(): Boolean = prefs().isShowCompany()

    /** A corporate traveller's account (its bookings may be charged to the company). */
    fun isCompanyAccount(): Boolean = repository().getCurrentAccount()?.corporateInfo != null

    /**
     * Reads the same corporateInfo check as isCompanyAccount.
     */
    val isBusinessTravel: Boolean
        get() = isCompanyAccount()

    /** The fleet hides fares of corporate bookings from the passenger. */
    fun shouldHideFare(): Boolean = prefs().getGeneralSetting()?.hideFareOnPaxAppForAllCorporateBookings == true

    val fleetSetting: FleetInfo3?
        get() = fleet

    val distanceUnit: String?
        get() = prefs().getUnitDistance()

    /** The fleet's support phone. */
    val phoneNumber: String
        get() = prefs().getPhone() ?: ""

    /** The fleet's masked numbers the driver is called on, first one first. */
    val driverPhones: ArrayList<String>
        get() = fleet?.maskedPhoneNumber ?: arrayListOf()

    /**
     * Taken from the inherited fullName().
     */
    val userName: String
        get() = fullName()

    /** Minutes before the pickup time the passenger is told to be ready (an intercity trip's start window). */
    val remindMinutes: Int?
        get() = prefs().getGeneralSetting()?.driverStartTripBeforeSetTime

    /** The delivery detail's sheet state; 1 shows the bottom bar and collapses the package sheet. */
    val expandState = LiveData2<Int>()

    /** Which page of the delivery detail is showing. */
    var currentPage = 0

    /** The visibility of the parties' contacts on an active delivery: they are shown. */
    fun getPickupInfoVisibility(): Int = View.VISIBLE

    /** The fleet's support contact phone; null when the fleet gives none. */
    val supportLabel: String?
        get() = prefs().getSupportContact()?.phone

    /** The support number used when the contact phone is empty: the fleet's phone. */
    val defaultSupportLabel: String
        get() = phoneNumber

    /**
     * Null when the stored settings have no SOS setting; the SOS properties below then read as
     * null or false.
     */
    private val sos: FleetInfo3.SosSetting?
        get() = prefs().getSosSetting()

    /** The number the SOS dialog calls: the fleet's SOS phone. */
    val emergencyNumber: String?
        get() = sos?.phoneDefault

    /**
     * Checks the same phoneDefault that emergencyNumber returns, so it is false whenever that
     * number is null or empty.
     */
    val hasPoliceNumber: Boolean
        get() = !sos?.phoneDefault.isNullOrEmpty()

    /** An SOS is also signalled to the fleet's command center. */
    val hasCommandCenter: Boolean
        get() = !sos?.commandCenterId.isNullOrEmpty()

    /** The booking map shows the passenger's own position. */
    val isRouteVisible: Boolean
        get() = true

    /** The map's padding on each side, in pixels. */
    val mapPadding: Int
        get() = 0

    /** A booking was just made from this screen (enableBookingFlag), so it stays until it is dispatched. */
    val isInProgress: Boolean
        get() = bookingFlag.value == true

    /** The passenger asked to share the location (the stored share flag). */
    val isShareLocationPending: Boolean
        get() = prefs().isShareLocation()

    /** The fleet has a face-mask setting, so the warning may be shown. */
    fun isFaceMaskEnabled(): Boolean = prefs().getRideSettings() != null

    /** The face-mask warning is shown once per booking. */
    fun shouldShowFaceMask(bookId: String): Boolean = prefs().shouldShowFaceMaskWarning(bookId)

    /** The fleet lets bookings go over the wallet balance, so the passenger is warned of it. */
    val isBalanceWarningEnabled: Boolean
        get() = fleet?.allowCreateBookingEstimateGtBalance == true

    /** The account's bookings are dispatched at once. */
    val isDispatching: Boolean
        get() = prefs().isDispatchImmediate()

    /** The wallet's balance depends on where the passenger is (the fleet's wallet is on). */
    fun isLocationBasedWallet(): Boolean = prefs().getWalletSetting()?.enable == true

    /** Parcel orders take one recipient only, so their stops are not numbered. */
    fun multiStopType(): Boolean = (repository().getDeliveryFeature()?.maxRecipientsPaxInput ?: 3) <= 1

    /** The fleet's text for an accepted booking still waiting for its driver; empty when it has none. */
    val statusText: CharSequence
        get() = prefs().getWaitingForProcessLabel() ?: ""
}
