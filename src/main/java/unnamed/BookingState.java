package unnamed;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The booking being put together, shared by the screens and view models that take part in it
 * (home, options, delivery, food, intercity, payment, promo): the fleet's offer at the pickup, the
 * places, the service and trip type, the time, the promo, the payment and the ride options.
 */
@Singleton
public class BookingState {
    /** The fleet's vehicles and services at the pickup (set when they are loaded). */
    private final LiveData2<FleetInfo2> fleetInfo = new LiveData2<>();
    /** The selected payment (card or wallet). */
    private final LiveData2<PaymentCard2> selectedCard = new LiveData2<>();
    /** The payment was picked in the payment sheet (else it follows the passenger's default card). */
    private boolean cardPicked;
    /** The fare quoted for the booking (its rates and flight info). */
    private final LiveData2<FareInfo.FareResponse> fare = new LiveData2<>();
    /** The passenger's cards and payment methods, with the wallet balance (the card list answer). */
    private ApiResponse cardResponse;
    /** The card types the payment sheet offers; null for all. */
    private java.util.ArrayList<Integer> paymentFilter;
    /** Called when the payment sheet is left without a choice. */
    private CancelHandler cancelHandler;
    /** The vehicle type picked (its vehicleType, the key in the fleet's list). */
    private final LiveData2<String> selectedVehicleType = new LiveData2<>();
    /** A vehicle type tapped in the list or shown in the detail pager, and whether by the detail pager. */
    private final LiveData2<Pair<String, Boolean>> vehicleSelection = new LiveData2<>();
    /** The wallet has money in the booking's currency. */
    private boolean hasBalance;
    /** The fare estimate shown for the booking, with any price the passenger adjusted. */
    private BookEta estimate;
    /** Fired when a sheet of the booking (e.g. adjusting the price) is done and closes. */
    private final LiveEvent<Boolean> closeEvent = new LiveEvent<>();
    // The ride options the options screen starts from (RequestState takes them over).
    private java.util.ArrayList<AddService> serviceItems;
    private Boolean loaded;
    private boolean enabled;
    private RateItem rideDetails;
    private Booking.RateType rateType = Booking.RateType.REGULAR;
    private int index = -1;
    private String code = "";
    private RequestHandler.Listener listener;
    /** The user's own place. */
    private Location2 location;
    private Location2 pickup;
    private Location2 destination;
    private FleetInfo2.ServiceType serviceType;
    private Booking.TripType tripType = Booking.TripType.ONE_WAY;
    private FleetInfo3.AdditionalService additionalService;
    private AddCardInfo addCardInfo;
    private Promo promo;
    private String notes = "";
    private int tipPercent;
    private String flightNumber = "";
    private boolean corporate;
    /** The pickup is fixed (a booking is under way): the map no longer moves it. */
    private boolean locked;
    private boolean pickTimeSet;
    /** The pickup time of a booking for later; null for now. */
    private Date scheduledTime;
    private String zoneId;
    private String typeAffiliateId;
    /** The ids of the drivers the booking may go to, as a JSON array. */
    private String driverIds;
    /** How many of the passenger's bookings still wait for payment. */
    private int outstandingCount;
    private boolean partialPaymentAllowed;

    @Inject
    public BookingState() {
    }

    public LiveData2<FleetInfo2> getFleetInfo() {
        return fleetInfo;
    }

    public boolean isCardPicked() {
        return cardPicked;
    }

    public void setCardPicked(boolean cardPicked) {
        this.cardPicked = cardPicked;
    }

    public LiveData2<PaymentCard2> getSelectedCard() {
        return selectedCard;
    }

    public Location2 getLocation() {
        return location;
    }

    public void setLocation(Location2 location) {
        this.location = location;
    }

    public Location2 getPickup() {
        return pickup;
    }

    public void setPickup(Location2 pickup) {
        this.pickup = pickup;
    }

    public Location2 getDestination() {
        return destination;
    }

    public void setDestination(Location2 destination) {
        this.destination = destination;
    }

    public FleetInfo2.ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(FleetInfo2.ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public Booking.TripType getTripType() {
        return tripType;
    }

    public void setTripType(Booking.TripType tripType) {
        this.tripType = tripType;
    }

    public FleetInfo3.AdditionalService getAdditionalService() {
        return additionalService;
    }

    public void setAdditionalService(FleetInfo3.AdditionalService additionalService) {
        this.additionalService = additionalService;
    }

    public AddCardInfo getAddCardInfo() {
        return addCardInfo;
    }

    public void setAddCardInfo(AddCardInfo addCardInfo) {
        this.addCardInfo = addCardInfo;
    }

    public Promo getPromo() {
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getTipPercent() {
        return tipPercent;
    }

    public void setTipPercent(int tipPercent) {
        this.tipPercent = tipPercent;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getPickTimeSet() {
        return pickTimeSet;
    }

    public void setPickTimeSet(boolean pickTimeSet) {
        this.pickTimeSet = pickTimeSet;
    }

    public Date getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getTypeAffiliateId() {
        return typeAffiliateId;
    }

    public void setTypeAffiliateId(String typeAffiliateId) {
        this.typeAffiliateId = typeAffiliateId;
    }

    public String getDriverIds() {
        return driverIds;
    }

    public void setDriverIds(String driverIds) {
        this.driverIds = driverIds;
    }

    public int getOutstandingCount() {
        return outstandingCount;
    }

    public void setOutstandingCount(int outstandingCount) {
        this.outstandingCount = outstandingCount;
    }

    public boolean isPartialPaymentAllowed() {
        return partialPaymentAllowed;
    }

    public void setPartialPaymentAllowed(boolean partialPaymentAllowed) {
        this.partialPaymentAllowed = partialPaymentAllowed;
    }

    public LiveData2<FareInfo.FareResponse> getFare() {
        return fare;
    }

    public ApiResponse getCardResponse() {
        return cardResponse;
    }

    public void setCardResponse(ApiResponse cardResponse) {
        this.cardResponse = cardResponse;
    }

    public java.util.ArrayList<Integer> getPaymentFilter() {
        return paymentFilter;
    }

    public void setPaymentFilter(java.util.ArrayList<Integer> paymentFilter) {
        this.paymentFilter = paymentFilter;
    }

    public CancelHandler getCancelHandler() {
        return cancelHandler;
    }

    public void setCancelHandler(CancelHandler cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    public LiveData2<String> getSelectedVehicleTypeLiveData() {
        return selectedVehicleType;
    }

    public String getSelectedVehicleType() {
        return getVehicleTypeName();
    }

    public LiveData2<Pair<String, Boolean>> getVehicleSelectionState() {
        return vehicleSelection;
    }

    public boolean getHasBalance() {
        return hasBalance;
    }

    public void setHasBalance(boolean hasBalance) {
        this.hasBalance = hasBalance;
    }

    public java.util.ArrayList<AddService> getServiceItems() {
        return serviceItems;
    }

    public void setServiceItems(java.util.ArrayList<AddService> serviceItems) {
        this.serviceItems = serviceItems;
    }

    public Boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RateItem getRideDetails() {
        return rideDetails;
    }

    public void setRideDetails(RateItem rideDetails) {
        this.rideDetails = rideDetails;
    }

    public Booking.RateType getRateType() {
        return rateType;
    }

    public void setRateType(Booking.RateType rateType) {
        this.rateType = rateType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public RequestHandler.Listener getListener() {
        return listener;
    }

    public void setListener(RequestHandler.Listener listener) {
        this.listener = listener;
    }

    public BookEta getEstimate() {
        return estimate;
    }

    public void updateBooking(BookEta estimate) {
        this.estimate = estimate;
    }

    public LiveEvent<Boolean> getCloseEvent() {
        return closeEvent;
    }

    // ---- the same state under the other names the screens use

    public LiveData2<FareInfo.FareResponse> getFareResponse() {
        return fare;
    }


    public LiveData2<PaymentCard2> getPaymentCardLive() {
        return selectedCard;
    }

    public LiveData2<PaymentCard2> getPreview() {
        return selectedCard;
    }

    public LiveData2<FareInfo.FareResponse> getFareLiveData() {
        return fare;
    }

    public LiveData2<FareInfo.FareResponse> getBookingConfig() {
        return fare;
    }

    /** The name of the vehicle type picked (its vehicleType). */
    public String getVehicleTypeName() {
        return selectedVehicleType.getValue();
    }

    /** The vehicle type picked, by its name (its key in the fleet's list). */
    public String getVehicleType() {
        return getVehicleTypeName();
    }

    public String typeKey() {
        return getVehicleTypeName();
    }

    public LiveData2<Pair<String, Boolean>> getVehicleTypeSelection() {
        return vehicleSelection;
    }

    public LiveData2<Pair<String, Boolean>> pairState() {
        return vehicleSelection;
    }

    public ApiResponse getWalletResponse() {
        return cardResponse;
    }

    public ApiResponse getApiResponse() {
        return cardResponse;
    }

    /** The rates of the service picked (airport transfers, hourly). */
    public FleetInfo3.AdditionalService getTripRate() {
        return additionalService;
    }

    public AddCardInfo getCardInfo() {
        return addCardInfo;
    }

    public LiveData2<FleetInfo2> getFleetInfoLiveData() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> getFleetLiveData() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> getFleetLive() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> getFleetInfoLive() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> fleetInfo() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> getVehiclesLiveData() {
        return fleetInfo;
    }

    public LiveData2<FleetInfo2> vehicleTypes() {
        return fleetInfo;
    }

    public String selectedCarId() {
        return getVehicleTypeName();
    }

    public FleetInfo2.ServiceType serviceType() {
        return serviceType;
    }

    public Location2 getOrigin() {
        return pickup;
    }

    public Location2 getPickupLocation() {
        return pickup;
    }

    public Location2 getPickupAddress() {
        return pickup;
    }

    public void setPickupAddress(Location2 pickup) {
        this.pickup = pickup;
    }

    public com.google.android.gms.maps.model.LatLng getPickupLatLng() {
        return pickup != null ? pickup.getLatLng() : null;
    }

    public Location2 getDropoff() {
        return destination;
    }

    public void setDropoff(Location2 destination) {
        this.destination = destination;
    }

    public Location2 dropOffAddress() {
        return destination;
    }

    public Location2 getDestinationAddress() {
        return destination;
    }

    public void setDestinationAddress(Location2 destination) {
        this.destination = destination;
    }

    /** The note for the driver with its photos, as the note screen edits it. */
    public Instructions getNote() {
        return instructions;
    }

    public String getRideNotes() {
        return notes;
    }

    public boolean isPickupLocked() {
        return locked;
    }

    public Promo getPendingPromo() {
        return promo;
    }

    public Promo getSelectedPromo() {
        return promo;
    }

    // ---- what the home screen observes and reads

    /** The fleet's offer at the pickup, as the home screen follows it (the service tabs). */
    public LiveData2<FleetInfo2> getRideStatus() {
        return fleetInfo;
    }

    /** A result the home screen hands on (first: what it is, second: its value). */
    public final LiveData2<Pair<Object, Object>> driverInfo = new LiveData2<>();

    /** Closes the booking's bottom sheet (e.g. adjusting the price is done). */
    public LiveEvent<Boolean> getBottomSheet() {
        return closeEvent;
    }

    /** A place picked from the suggestions, which becomes the pickup. */
    public final LiveData2<Location2> suggestion = new LiveData2<>();

    /** The items shown on the map (route, markers). */
    public final LiveData2<java.util.ArrayList<Object>> routeList = new LiveData2<>();

    /** Any change of the note reloads the booking. */
    public final LiveData2<String> rideNotes = new LiveData2<>();

    /** An action on the booking handed on by the home screen (e.g. action 3). */
    private final LiveData2<BookingAction> bookingAction = new LiveData2<>();

    /** The estimated arrival at the pickup: first true when none, else second is the time. */
    private final LiveData2<Pair<Boolean, Long>> pairLiveData = new LiveData2<>();

    /** The price point sent with the estimate (e.g. after the fare is reset). */
    private UpdatePointInfo pointInfo;
    /** The date chosen for the booking, as shown. */
    private String bookingDate;
    private Integer passengers;
    private Integer luggages;
    /** An extra stop between the pickup and the destination. */
    private Location2 stop;
    private Instructions instructions;
    private boolean advancedBooking;
    private boolean rideSharing;
    /** The scheduled time was given in the server's time. */
    private boolean serverDate;
    private String fleetName;
    private String partnerName;

    public LiveData2<BookingAction> bookingAction() {
        return bookingAction;
    }

    public LiveData2<Pair<Boolean, Long>> getPairLiveData() {
        return pairLiveData;
    }

    public UpdatePointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(UpdatePointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    /** The booking is set up: its pickup is known. */
    public boolean isReady() {
        return isActive();
    }

    public Integer getPassengers() {
        return passengers;
    }

    public void setPassengers(Integer passengers) {
        this.passengers = passengers;
    }

    public Integer getLuggages() {
        return luggages;
    }

    public void setLuggages(Integer luggages) {
        this.luggages = luggages;
    }

    public Location2 getStop() {
        return stop;
    }

    public void setStop(Location2 stop) {
        this.stop = stop;
    }

    public Location2 getStopPoints() {
        return stop;
    }

    /** The vehicle type the booking is for (its key in the fleet's list). */
    public String getPickupTime() {
        return getVehicleTypeName();
    }

    /** The pickup time of a booking for later; null for now. */
    public Date getPickupDate() {
        return scheduledTime;
    }

    public void setScheduledTime(Date scheduledTime, boolean serverDate) {
        this.scheduledTime = scheduledTime;
        this.serverDate = serverDate;
    }

    public boolean isServerDate() {
        return serverDate;
    }

    public boolean isAdvancedBooking() {
        return advancedBooking;
    }

    public void setIsAdvancedBooking(boolean advancedBooking) {
        this.advancedBooking = advancedBooking;
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    /** The card keys of the payment gateway (publishable keys). */
    public AddCardInfo getGatewayKeys() {
        return addCardInfo;
    }

    public PaymentCard2 getPaymentMethod() {
        return selectedCard.getValue();
    }

    /** The rate package picked (e.g. hourly). */
    public RateItem getSelectedPackage() {
        return rideDetails;
    }

    /** The note for the driver, with its photos. */
    public void applyInstructions(Instructions instructions) {
        this.instructions = instructions;
        this.notes = instructions != null ? instructions.getContent() : null;
        rideNotes.setValue(notes);
    }

    public Instructions getInstructions() {
        return instructions;
    }

    public String getFleetName() {
        return fleetName;
    }

    public void setFleetName(String fleetName) {
        this.fleetName = fleetName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public Location2 getDropoffLocation() {
        return destination;
    }

    public void setDropoffLocation(Location2 destination) {
        this.destination = destination;
    }

    /** Whether the pickup is held where it is; null when not decided. */
    private Boolean pickupLock;

    public Boolean isPickupLock() {
        return pickupLock;
    }

    public void setPickupLock(Boolean pickupLock) {
        this.pickupLock = pickupLock;
    }

    private FleetInfo2.MenuType menuType;
    /** The booking is paid before it is made (e.g. by wallet). */
    private boolean paymentRequired;

    public FleetInfo2.MenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(FleetInfo2.MenuType menuType) {
        this.menuType = menuType;
    }

    /** The vehicle list can be shown: the fleet's vehicles at the pickup are loaded. */
    public boolean isVehicleListEnabled() {
        return fleetInfo.getValue() != null;
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    /** Confirms (and closes) the sheet of the booking's options. */
    public LiveEvent<Boolean> getConfirmAction() {
        return closeEvent;
    }

    /** The fare estimate of the booking under way; null before one is made. */
    public BookEta getCurrentBooking() {
        return estimate;
    }

    /** The trip's distance, as shown, and its duration. */
    private String distanceText;
    private long durationMillis;

    public String getVehicleTypeId() {
        return getVehicleTypeName();
    }

    public BookEta getEta() {
        return estimate;
    }

    /** The rate package picked; null for the vehicle type's own rate. */
    public RateItem getRateInfo() {
        return rideDetails;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    /** What the payment sheet does when it is left without a choice. */
    public interface CancelHandler {
        void onCancel();
    }

    /** A booking is being made: the pickup is set. */
    public boolean isActive() {
        return pickup != null;
    }

    /** A booking is under way: a vehicle type is picked (its confirm panel, or the ride booked with it). */
    public boolean hasActiveBooking() {
        return selectedVehicleType.getValue() != null;
    }

    /** Starts a new booking. */
    public void clear() {
        location = null;
        pickup = null;
        destination = null;
        serviceType = null;
        tripType = Booking.TripType.ONE_WAY;
        promo = null;
        notes = "";
        instructions = null;
        tipPercent = 0;
        flightNumber = "";
        corporate = false;
        locked = false;
        pickTimeSet = false;
        scheduledTime = null;
        cardPicked = false;
        selectedCard.setValue(null);
        estimate = null;
        selectedVehicleType.setValue(null);
        stop = null;
        rideDetails = null;
    }

    /** The vehicle type picked, as the fleet at the pickup lists it; null when none is picked or listed. */
    public VehicleType getSelectedVehicle() {
        String name = selectedVehicleType.getValue();
        FleetInfo2 fleet = fleetInfo.getValue();
        return name == null || fleet == null ? null : fleet.getVehicleNearByType(name, null);
    }

    /** The flat-rate package picked; null when the vehicle type's own rate applies. */
    public RateItem getFlatRateSelected() {
        return rideDetails;
    }
}
