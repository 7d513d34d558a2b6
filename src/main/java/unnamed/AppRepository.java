/*
 * Passes calls from the app to one of two injected sources: a local store (AppDataRepository) or a
 * remote source (RemoteDataSource). The class keeps no state beyond those two final fields, and
 * registerMqtt is the only method that calls both. Methods that take a Continuation follow
 * Kotlin's suspend-function convention: each returns whatever the remote call returns, which is
 * either the result or the suspension marker the caller's coroutine resumes from. Many public
 * names reach the same source method, so changing one store or remote method changes several entry
 * points at once. Some wrappers run Intrinsics.checkNotNullParameter first, so a null argument
 * throws here before either source is touched. registerMqtt and getTopUpUrl are the only methods
 * with a branch; every other method hands its arguments on unchanged.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Unit;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import unnamed.ConnectResponse.ConnectListener;

import unnamed.FleetInfo3.AdditionalService;
import unnamed.FleetInfo3.BookingFeature;
import unnamed.FleetInfo3.DeliveryFeature;
import unnamed.FleetInfo3.FaceMaskAuth;
import unnamed.FleetInfo3.FeatureFlags;
import unnamed.FleetInfo3.IntercitySetting;
import unnamed.FleetInfo3.AboutSetting;
import unnamed.FleetInfo3.AutoSwitchConfig;
import unnamed.FleetInfo3.DriverLocation;
import unnamed.FleetInfo3.FeeGroupItem;
import unnamed.FleetInfo3.NotificationSettings;
import unnamed.FleetInfo3.PriceSettings;
import unnamed.FleetResponse.Hydra;
import unnamed.UserInfo.ConfigFlag;
import unnamed.UserInfo.UserProfile;
import unnamed.UserInfo.CreditInfo;
import unnamed.UserInfo.ProfileSetting;

@Singleton
public final class AppRepository implements DataSource, AppDataSource {
    /**
     * Receives every call that is not passed to remoteDataSource. It is public and final, so other
     * code can read it directly, but it cannot be replaced after construction.
     */
    public final AppDataRepository localDataSource;

    /**
     * Receives the remote requests, uploads, socket connects and connection-state queries. Like
     * the local store, it is public and assigned once in the constructor.
     */
    public final RemoteDataSource remoteDataSource;

    /**
     * Both sources go through Intrinsics.checkNotNullParameter before either field is assigned, so neither field is set while
     * the other argument is still unchecked.
     */
    @Inject
    public AppRepository(AppDataRepository mLocalDataSource, RemoteDataSource mRemoteDataSource) {
        Intrinsics.checkNotNullParameter(mLocalDataSource, "mLocalDataSource");
        Intrinsics.checkNotNullParameter(mRemoteDataSource, "mRemoteDataSource");
        this.localDataSource = mLocalDataSource;
        this.remoteDataSource = mRemoteDataSource;
    }

    public void saveResponse(ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // The whole response is stored through saveUserInfoFromResponse. cacheResponse passes the
        // same ApiResponse type to saveUserModel instead, so the two store it through different
        // store methods.
        this.localDataSource.saveUserInfoFromResponse(response);
    }

    public AboutSetting getUserState() {
        // setAccountSettings writes the same AboutSetting type through the store's
        // setAccountSettings, with no null check.
        return this.localDataSource.getAccountSettings();
    }

    public String[] getAvailableLocales() {
        return this.localDataSource.getServerList();
    }

    public Object fetchRemoteConfig(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same remote getMerchants call as fetchMerchants and the getMerchants override. The map
        // is passed on as the query without being read here.
        return this.remoteDataSource.getMerchants(hashMap, continuation);
    }

    public PlanInfo getCurrentPlan() {
        return this.localDataSource.getRouteInfo();
    }

    public boolean isNotificationsEnabled() {
        // Reads isReceiptEnabled. setNotificationsEnabled here writes setRemindNewFleet, and
        // setLocationTracking writes the store's setNotificationsEnabled.
        return this.localDataSource.isReceiptEnabled();
    }

    public void saveAuthToken(String localToken) {
        // A null token throws here, before anything is written.
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        // refreshLocalToken is a different store method from setLocalToken, which saveRefreshToken
        // and setUserState both use.
        this.localDataSource.refreshLocalToken(localToken);
    }

    public void clearMessage(String country) {
        // The check reports the argument under the name c, so a null shows c rather than country
        // in the exception message.
        Intrinsics.checkNotNullParameter(country, "c");
        // The string is stored through saveCountry. saveVerificationPhone stores a country
        // together with a phone number through saveCountryPhone.
        this.localDataSource.saveCountry(country);
    }

    public Object updateProfile(HashMap<String, Object> hashMap, Continuation<? super UserInfo> continuation) {
        // Remote getUserInfo with a query map is the same call as the getUserInfo(HashMap,
        // Continuation) override. getUserInfo() with no arguments reads the local store instead.
        return this.remoteDataSource.getUserInfo(hashMap, continuation);
    }

    public String getCurrentToken() {
        // Same store getFleetName call as getFleetName, so both methods return the same value.
        return this.localDataSource.getFleetName();
    }

    public ArrayList<ChatMessage> getMessagesForBook(String bookId) {
        // A null bookId throws before getMessages runs. The result is whatever ArrayList the store
        // returns for that book.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getMessages(bookId);
    }

    public String getDeviceId() {
        // Returns the store's last fleet code. setDeviceId writes through the store's setDeviceId,
        // and getDeviceToken reads getDeviceToken.
        return this.localDataSource.getLastFleetCode();
    }

    public boolean isOnboardingDone() {
        return this.localDataSource.isOffline();
    }

    public void saveRefreshToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        // Same setLocalToken store call as setUserState, which skips this null check.
        this.localDataSource.setLocalToken(localToken);
    }

    public void setRetryCount(int retryCount) {
        // The int is stored through setFleetLevel with no range check. getLastRequestCode reads
        // the store's getRetryCount.
        this.localDataSource.setFleetLevel(retryCount);
    }

    public AdditionalService getSortOrder() {
        // Reads getBillingSettings. setSortOrder writes the same AdditionalService type through
        // the store's setSortOrder.
        return this.localDataSource.getBillingSettings();
    }

    public int getLastRequestCode() {
        return this.localDataSource.getRetryCount();
    }

    public AutoSwitchConfig getPaymentMode() {
        return this.localDataSource.getRouteSettings();
    }

    public Object fetchReceiptStatus(JSONObject jSONObject, Continuation<? super TrackingResponse> continuation) {
        // Same remote getTrackingDrv call as trackDriver and the getTrackingDrv override.
        return this.remoteDataSource.getTrackingDrv(jSONObject, continuation);
    }

    public boolean isDarkMode() {
        return this.localDataSource.isSyncRequired();
    }

    public void moveBookToLocation(String bookId, Location2 destination) {
        // bookId is checked before destination, so when both are null the exception names bookId.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(destination, "destination");
        // Sends one Location2 through setBookLocation. updateBookLocations sends a whole list
        // through setBookLocations.
        this.localDataSource.setBookLocation(bookId, destination);
    }

    public void saveBooks(List<Booking> books) {
        // A null list throws. An empty list still reaches saveBooks, which decides what it means.
        Intrinsics.checkNotNullParameter(books, "books");
        this.localDataSource.saveBooks(books);
    }

    public Object fetchBookDetails(JSONObject jSONObject, Continuation<? super LbResponse> continuation) {
        // The only entry point to remote getLB. The suspending result is an LbResponse.
        return this.remoteDataSource.getLB(jSONObject, continuation);
    }

    public String[] getCountryCodes() {
        return this.localDataSource.getCountryCodes();
    }

    public MqttSettings.MqttConfig getLocationSettings() {
        // Reads getVehicle. setVehicleInfo and setServerSettings both write the same MqttConfig
        // type through the store's setVehicleInfo.
        return this.localDataSource.getVehicle();
    }

    public Object fetchAddresses(HashMap<String, Object> hashMap, Continuation<? super TransactionPage> continuation) {
        // Same remote call as the getTransactionHistory override. The result is a TransactionPage.
        return this.remoteDataSource.getTransactionHistory(hashMap, continuation);
    }

    public boolean isPremiumUser() {
        return this.localDataSource.isMaintenanceMode();
    }

    public Object submitOrder(JSONObject jSONObject, Continuation<? super BookingEvent> continuation) {
        // One of five entry points to remote fetchRq, together with fetchPaymentProfile,
        // makeOrder, fetchCreateOrder and the fetchRq override. All five send the JSONObject
        // exactly as given.
        return this.remoteDataSource.fetchRq(jSONObject, continuation);
    }

    public void cacheResponse(ApiResponse model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // The model is stored through saveUserModel, and getLastBook reads the store's
        // getUserModel. saveResponse sends the same type to saveUserInfoFromResponse instead.
        this.localDataSource.saveUserModel(model);
    }

    public List<Booking> getBooksPage(int page, int pageSize) {
        // page and pageSize go to getBookRange without checks. getStoredBooksPage, getBookPage and
        // getBooksInRange each use a different store reader with the same int pair.
        return this.localDataSource.getBookRange(page, pageSize);
    }

    public Object fetchBookList(Continuation<? super List<FleetInfo>> continuation) {
        // Same call as the getPaxGroupByAppName override. The suspending result is a list of
        // FleetInfo.
        return this.remoteDataSource.getPaxGroupByAppName(continuation);
    }

    public Object sendFeedback(JSONObject jSONObject, Continuation<? super ConnectResponse> continuation) {
        // Same registerMqttPassenger call as the override of that name. The suspending result is a
        // ConnectResponse.
        return this.remoteDataSource.registerMqttPassenger(jSONObject, continuation);
    }

    public UserProfile getUserInfoSettings() {
        return this.localDataSource.getUserProfile();
    }

    public Object fetchSupportRequests(HashMap<String, Object> hashMap, Continuation<? super UnlinkSocialResponse> continuation) {
        // Calls linkToSocial. fetchStatusMap calls unlinkToSocial, which returns the same
        // UnlinkSocialResponse type.
        return this.remoteDataSource.linkToSocial(hashMap, continuation);
    }

    public Object syncPreferences(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same call as the notifyDeviceTokenUpgrade override. The result is an untyped Object.
        return this.remoteDataSource.notifyDeviceTokenUpgrade(jSONObject, continuation);
    }

    public void saveMessageForBook(ChatMessage model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        // model is checked before bookId.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Uses the store's saveMessage. addMessage takes the same pair but reaches the store's
        // addMessage.
        this.localDataSource.saveMessage(model, bookId);
    }

    public boolean hasPendingUploads() {
        return this.localDataSource.isSignedIn();
    }

    public boolean isSyncInProgress() {
        return this.localDataSource.isAdsEnabled();
    }

    public Object fetchNotifications(Continuation<? super CompletedBookingCountResponse> continuation) {
        // One of three names for getCompletedBookingCount, together with fetchBookRequests and the
        // override.
        return this.remoteDataSource.getCompletedBookingCount(continuation);
    }

    public BookingFeature getSubscriptionState() {
        return this.localDataSource.getUserSettings();
    }

    public Object fetchPromotions(Continuation<? super PromoListResponse> continuation) {
        // Same call as the getPromos override.
        return this.remoteDataSource.getPromos(continuation);
    }

    public void updateBookLocations(String bookId, List<Location2> locations) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(locations, "locations");
        // The whole list goes to setBookLocations in one call. moveBookToLocation sends a single
        // Location2 through setBookLocation.
        this.localDataSource.setBookLocations(bookId, locations);
    }

    public void saveMessages(List<ChatMessage> messages) {
        // A null list throws before saveMessages. Unlike saveMessageForBook, no book id is passed
        // here.
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.localDataSource.saveMessages(messages);
    }

    public boolean isOfflineMode() {
        return this.localDataSource.isPhoneSet();
    }

    public String getServerRegion() {
        // Same getLastMessageId store call as getLastMessage.
        return this.localDataSource.getLastMessageId();
    }

    public boolean hasUnreadMessages() {
        return this.localDataSource.isCacheFresh();
    }

    public Object fetchTranslation(Continuation<? super CorporateInfoResult> continuation) {
        // Same call as the getTravelerInfo override. fetchFilters reaches registerTraveler, which
        // returns the same CorporateInfoResult type.
        return this.remoteDataSource.getTravelerInfo(continuation);
    }

    public Object fetchMessagesById(String messageId, Continuation<? super List<ChatMessage>> continuation) {
        // messageId is passed to loadMessage without a null check. The loadMessage override makes
        // the same call with a value it names bookId.
        return this.remoteDataSource.loadMessage(messageId, continuation);
    }

    public Object fetchPaymentMethods(JSONObject jSONObject, Continuation<? super ChangePaymentMethodResponse> continuation) {
        // Same call as the changePaymentMethod override.
        return this.remoteDataSource.changePaymentMethod(jSONObject, continuation);
    }

    public void deleteBook(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // deleteBook, deleteBookByName and onBookRemoved reach three different store methods:
        // deleteBook, deleteBookByName and removeBook.
        this.localDataSource.deleteBook(id);
    }

    public boolean isFirstLaunch() {
        return this.localDataSource.isGuest();
    }

    public boolean isBiometricEnabled() {
        return this.localDataSource.hasBooks();
    }

    public OutstandingSetting getTrackingInfo() {
        return this.localDataSource.getWallet();
    }

    public String getDeviceToken() {
        return this.localDataSource.getDeviceToken();
    }

    public Object fetchCouponDetails(String couponId, Continuation<? super LogLevelResponse> continuation) {
        // couponId is sent to remote getLogLevel, the same call the getLogLevel override makes
        // with a value it names accessToken.
        return this.remoteDataSource.getLogLevel(couponId, continuation);
    }

    public void saveSetting(FleetInfo3.FaceMaskAuth setting) {
        // A null setting throws before anything is written.
        Intrinsics.checkNotNullParameter(setting, "setting");
        // Stored through setRideSettings. getSettings returns the same FaceMaskAuth type through
        // the store's getSettings.
        this.localDataSource.setRideSettings(setting);
    }

    /**
     * Calls the store's saveUserInfo. updateUserInfo takes the same type and calls the store's
     * updateUserInfo instead.
     */
    public void saveUserInfo(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.localDataSource.saveUserInfo(userInfo);
    }

    public List<AppShortcut> getBookList() {
        // Reads getRoutes as a list of AppShortcut. getBookList(offset, limit) instead pages
        // through stored bookings.
        return this.localDataSource.getRoutes();
    }

    public String getDefaultLanguage() {
        return this.localDataSource.getBookStatus();
    }

    public Object fetchAccountStatus(Continuation<? super PwaTokenResponse> continuation) {
        // Same call as the getPwaToken override.
        return this.remoteDataSource.getPwaToken(continuation);
    }

    public Object fetchDriverInfo(JSONObject jSONObject, Continuation<? super UserInfoResponse> continuation) {
        // Same call as the referUser override.
        return this.remoteDataSource.referUser(jSONObject, continuation);
    }

    public Object fetchVehicleInfo(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same remote logout call as the logout override. logout() with no arguments and signOut
        // go to the local store instead.
        return this.remoteDataSource.logout(jSONObject, continuation);
    }

    public void setFleetId(String fleetId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        // A null fleetId throws before setFleetId. getFleetId and getPlatformName both read the
        // store's getFleetId.
        this.localDataSource.setFleetId(fleetId);
    }

    public void saveVerificationPhone(String phoneNumber, String country) {
        // phoneNumber is checked before country, and both reach saveCountryPhone in that order.
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        this.localDataSource.saveCountryPhone(phoneNumber, country);
    }

    public Object fetchOrderHistory(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // One of three names for remote sendSms, together with sendSMS and the override.
        return this.remoteDataSource.sendSms(hashMap, continuation);
    }

    public boolean isLoggedIn() {
        // Reads isAutoRenew. isAccountLoggedIn reads the store's isLoggedIn, and isAutoRenewed
        // reads isAutoRenewed.
        return this.localDataSource.isAutoRenew();
    }

    public ConfigFlag getUserPreference() {
        return this.localDataSource.getUserSummary();
    }

    public HashMap<String, String> getHeaders() {
        // Returns the store's getUserPrefs map. getPreferredLanguages reads the store's getHeaders
        // as a Pair instead.
        return this.localDataSource.getUserPrefs();
    }

    public Object fetchPaymentProfile(JSONObject jSONObject, Continuation<? super BookingEvent> continuation) {
        // Same fetchRq call as submitOrder and its three other aliases.
        return this.remoteDataSource.fetchRq(jSONObject, continuation);
    }

    /**
     * sessionToken is stored through setSessionToken without a Intrinsics.checkNotNullParameter call, unlike most string
     * setters here.
     */
    public void setServerName(String sessionToken) {
        this.localDataSource.setSessionToken(sessionToken);
    }

    public Object fetchBalance(HashMap<String, Object> hashMap, Continuation<? super PlaceResponse> continuation) {
        // Same call as the addPlace override. editPlace is a separate remote call.
        return this.remoteDataSource.addPlace(hashMap, continuation);
    }

    public Object fetchCategories(HashMap<String, Object> hashMap, Continuation<? super List<Banner>> continuation) {
        // Same call as the getBanners override. fetchCategories(String, String) reaches getMenu
        // instead, so the two overloads call different remote methods.
        return this.remoteDataSource.getBanners(hashMap, continuation);
    }

    public Object fetchCorporateData(String s, String s2, Continuation<? super HashMap<String, Object>> continuation) {
        // Same getHomeComponent call as fetchHome and the override. s and s2 keep their order.
        return this.remoteDataSource.getHomeComponent(s, s2, continuation);
    }

    public CreditInfo getLastLoginInfo() {
        // Same getCreditInfo store call as getCreditInfo.
        return this.localDataSource.getCreditInfo();
    }

    public String getClientId() {
        return this.localDataSource.getPassword();
    }

    public Object fetchDeliveryStatus(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the otherApps override.
        return this.remoteDataSource.otherApps(hashMap, continuation);
    }

    public Object fetchLanguageTags(MultipartBody.Part pageRequest, RequestBody sortOrder, Continuation<? super List<String>> continuation) {
        // The Part and the RequestBody go to uploadSuperHelperImages in that order. The result is
        // the list of strings that call produces.
        return this.remoteDataSource.uploadSuperHelperImages(pageRequest, sortOrder, continuation);
    }

    public Object fetchCompanyInfo(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        // One of four names for checkPromotion(JSONObject), together with checkPromoCode,
        // checkPromo and the override. fetchProfileInfo and fetchBookPrice use checkPromotion2
        // instead.
        return this.remoteDataSource.checkPromotion(jSONObject, continuation);
    }

    public Object fetchHistory(HashMap<String, Object> hashMap, Continuation<? super ReferralHistoryResponse> continuation) {
        // Same call as the getReferralHistoryNew override.
        return this.remoteDataSource.getReferralHistoryNew(hashMap, continuation);
    }

    public Object fetchSettingsMap(HashMap<String, Object> hashMap, Continuation<? super HashMap<String, Object>> continuation) {
        // Same getHomeMerchants call as fetchHomeMerchants and the override.
        return this.remoteDataSource.getHomeMerchants(hashMap, continuation);
    }

    public AccountSettings getSecuritySettings() {
        return this.localDataSource.getLocationInfo();
    }

    public EditedCode getReferralInfo() {
        // setReferralInfo writes the same EditedCode type through setReferralInfo, and
        // saveReferralModel writes it through saveReferralModel.
        return this.localDataSource.getReferralInfo();
    }

    public Object fetchBillingStatus(HashMap<String, Object> hashMap, Continuation<? super PayOutStandingResponse> continuation) {
        // Same call as the payOutStandingReceipt override.
        return this.remoteDataSource.payOutStandingReceipt(hashMap, continuation);
    }

    public Object fetchTermsStatus(JSONObject jSONObject, Continuation<? super UpdateResponse> continuation) {
        // Same editPaxBooking call as updateIntercityBooking and the override.
        return this.remoteDataSource.editPaxBooking(jSONObject, continuation);
    }

    public Object fetchProfileInfo(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        // Shares checkPromotion2 with fetchBookPrice. This is a different remote method from
        // checkPromotion.
        return this.remoteDataSource.checkPromotion2(jSONObject, continuation);
    }

    public int getSyncInterval() {
        return this.localDataSource.getVersionCode();
    }

    public Hydra getRatingInfo() {
        // Returns the Hydra the store holds, which may be null. getTopUpUrl reads the same object
        // and checks for null first.
        return this.localDataSource.getFleetStatus();
    }

    // The web page where the wallet is topped up: the fleet's web app.
    public String getTopUpUrl() {
        // The fleet status is read once into a local, so the null test and getPwaUrl both see the
        // same object even if the store changes in between.
        Hydra hydra = this.localDataSource.getFleetStatus();
        // With no Hydra stored, the method returns null instead of throwing, so callers must
        // handle a null URL.
        return hydra == null ? null : hydra.getPwaUrl();
    }

    public PaymentMethod getPromotionByType(String pType) {
        // A null pType throws before the lookup.
        Intrinsics.checkNotNullParameter(pType, "pType");
        // The store's getRateByType decides the result. getCashCard uses getPaymentMethodByType, a
        // different store lookup.
        return this.localDataSource.getRateByType(pType);
    }

    public Object fetchStoreInfo(String s, Continuation<? super DefaultValueResponse> continuation) {
        // Same call as the getValueDefault override.
        return this.remoteDataSource.getValueDefault(s, continuation);
    }

    public Object fetchDispatchInfo(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the pushLanguage override.
        return this.remoteDataSource.pushLanguage(hashMap, continuation);
    }

    public Object saveReferral(HashMap<String, Object> hashMap, String str, Continuation<? super EditedCode> continuation) {
        // The extra string goes into updateKeyReferralEdited's server position, as it does in the
        // override.
        return this.remoteDataSource.updateKeyReferralEdited(hashMap, str, continuation);
    }

    /**
     * comment and ratingID go through Intrinsics.checkNotNullParameter. The two int ratings are forwarded without a range
     * check.
     */
    public void submitRating(int rating, int serviceRating, String comment, String ratingID) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(ratingID, "ratingID");
        this.localDataSource.saveRating(rating, serviceRating, comment, ratingID);
    }

    public String getServerUrl() {
        return this.localDataSource.getServerUrl();
    }

    public String getFleetName() {
        // Same store call as getCurrentToken.
        return this.localDataSource.getFleetName();
    }

    public String[] getClientScopes() {
        return this.localDataSource.getSavedFleetCodes();
    }

    public List<FeeGroupItem> getPendingOrders() {
        return this.localDataSource.getPromoList();
    }

    public Object fetchSupportTickets(HashMap<String, Object> hashMap, Continuation<? super BookEvent> continuation) {
        // Same call as the rating override. The suspending result is a BookEvent.
        return this.remoteDataSource.rating(hashMap, continuation);
    }

    public void updateMessagesCount(String messagesId, int status) {
        // A null messagesId throws. status reaches the store without a range check.
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        // Uses updateMessageStatus. setMessageStatus reaches the store's setMessageStatus, a
        // different store method.
        this.localDataSource.updateMessageStatus(messagesId, status);
    }

    /**
     * Calls the store's saveBook with the given booking after Intrinsics.checkNotNullParameter. addBook calls the store's
     * addBook instead.
     */
    public void deleteBookEntry(Booking book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.saveBook(book);
    }

    public Object fetchCouponCodes(JSONObject jSONObject, Continuation<? super CancelAmountResponse> continuation) {
        // Same call as the getCancelAmountWebSocket override.
        return this.remoteDataSource.getCancelAmountWebSocket(jSONObject, continuation);
    }

    public Object fetchRouteInfo(String str, Continuation<? super InboxDetailResponse> continuation) {
        // The string becomes the content id for getInboxDetail, as in the override.
        return this.remoteDataSource.getInboxDetail(str, continuation);
    }

    public Object fetchWalletHistory(HashMap<String, Object> hashMap, Continuation<? super PopupState> continuation) {
        // Same call as the getPlaces override. The result is a PopupState.
        return this.remoteDataSource.getPlaces(hashMap, continuation);
    }

    public Object fetchSupportMessages(HashMap<String, Object> hashMap, Continuation<? super WalletInfoResponse> continuation) {
        // Same call as the getWalletInfo override.
        return this.remoteDataSource.getWalletInfo(hashMap, continuation);
    }

    public Object fetchBookingHistory(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same call as the readInbox override.
        return this.remoteDataSource.readInbox(jSONObject, continuation);
    }

    public Object fetchDriverRoutes(MultipartBody.Part pageRequest, RequestBody sortOrder, Continuation<? super DocumentUploadResponse> continuation) {
        // The Part and the RequestBody reach uploadDocument in that order, as in the override.
        return this.remoteDataSource.uploadDocument(pageRequest, sortOrder, continuation);
    }

    public void setNotificationsEnabled(boolean remindNewFleet) {
        // Writes setRemindNewFleet. isNotificationsEnabled reads isReceiptEnabled, and
        // isNotificationsOn reads isNotificationsOn.
        this.localDataSource.setRemindNewFleet(remindNewFleet);
    }

    public boolean isTracking() {
        return this.localDataSource.isAnonymous();
    }

    public Object fetchUserRides(HashMap<String, Object> hashMap, Continuation<? super InboxUnReadResponse> continuation) {
        // Same call as the getInboxUnRead override.
        return this.remoteDataSource.getInboxUnRead(hashMap, continuation);
    }

    public NotificationSettings getVehicleType() {
        return this.localDataSource.getNotificationSettings();
    }

    public LoyaltyInfo getTripInfo() {
        // Same getLoyaltyInfo store call as getLoyaltyInfo.
        return this.localDataSource.getLoyaltyInfo();
    }

    public Object fetchAddressBook(HashMap<String, Object> hashMap, Continuation<? super PromoResponse> continuation) {
        // Same call as the redeemPoint override.
        return this.remoteDataSource.redeemPoint(hashMap, continuation);
    }

    public Object fetchCarInfo(JSONObject jSONObject, Continuation<? super NoteEvent> continuation) {
        // Same editNoteBooking call as updateNote and the override.
        return this.remoteDataSource.editNoteBooking(jSONObject, continuation);
    }

    public void setPhoneNumber(String number) {
        // A null number throws before saveMobileNumber. saveVerificationPhone stores a number and
        // a country together through saveCountryPhone.
        Intrinsics.checkNotNullParameter(number, "number");
        this.localDataSource.saveMobileNumber(number);
    }

    public Object fetchRemoteSettings(HashMap<String, Object> hashMap, Continuation<? super JsonElement> continuation) {
        // Same call as the getCarPrice override. The result is a raw Gson JsonElement that the
        // caller must read itself.
        return this.remoteDataSource.getCarPrice(hashMap, continuation);
    }

    public IntercitySetting getCurrentDriver() {
        return this.localDataSource.getVehicleSettings();
    }

    public ProfileSetting getCurrentFleet() {
        return this.localDataSource.getProfile();
    }

    public Pair<String, String> getPreferredLanguages() {
        // Reads the store's getHeaders as a Pair of two strings. getHeaders here returns the
        // store's getUserPrefs map.
        return this.localDataSource.getHeaders();
    }

    public void pushQueries(HashMap<String, Object> queries) {
        // A null map throws before the remote call.
        Intrinsics.checkNotNullParameter(queries, "queries");
        // refreshToken takes no Continuation and returns nothing, so the caller gets no result
        // back. The refreshToken override makes the same call without the null check.
        this.remoteDataSource.refreshToken(queries);
    }

    public void saveBookNote(String bookId, String note) {
        // bookId is checked before note, and both reach updateBookNote in that order.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        this.localDataSource.updateBookNote(bookId, note);
    }

    /**
     * Five unnamed strings are forwarded in the same order, with no Intrinsics.checkNotNullParameter calls. A reorder on
     * either side would compile and silently swap values.
     */
    public void saveCredentials(String p0, String p1, String p2, String p3, String p4) {
        this.localDataSource.saveCredentials(p0, p1, p2, p3, p4);
    }

    public Object fetchRewards(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        // Same getChangeDesETA call as fetchEta and the override. getETA and getETADelivery are
        // separate remote calls.
        return this.remoteDataSource.getChangeDesETA(hashMap, continuation);
    }

    public Object fetchFaq(String s, Continuation<? super IntercityZone> continuation) {
        // The string fills getIntercityZoneName's geo position, as in the override.
        return this.remoteDataSource.getIntercityZoneName(s, continuation);
    }

    public Object fetchPagedResults(int page, int size, String type, Continuation<? super PointHistoryModels> continuation) {
        // page, size and type reach getPointHistory in that order with no bounds check, as in the
        // override.
        return this.remoteDataSource.getPointHistory(page, size, type, continuation);
    }

    public void clearCache() {
        // The other clear methods here (clearBookCache, clearMessageCache, clearBooks,
        // clearBookings, clearMessages, clearHistory, clearSession and clearFleetData) each call a
        // different store method, so this call does not clear what they clear.
        this.localDataSource.clearCache();
    }

    public Object fetchFilters(HashMap<String, Object> hashMap, Continuation<? super CorporateInfoResult> continuation) {
        // Same call as the registerTraveler override.
        return this.remoteDataSource.registerTraveler(hashMap, continuation);
    }

    public void updateUserInfo(UserInfo userInfo) {
        // A null userInfo throws before updateUserInfo runs.
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.localDataSource.updateUserInfo(userInfo);
    }

    /**
     * Eight same-typed strings are forwarded by position. Their order must stay identical to the
     * store's saveServerConfig parameters, because a swap would still compile and store values
     * under the wrong names. All eight go through Intrinsics.checkNotNullParameter before the store is called.
     */
    public void saveServerConfig(String newServer, String serverName, String fleetId, String newServerLocation, String clientID, String clientSecret, String report, String server_menu) {
        Intrinsics.checkNotNullParameter(newServer, "newServer");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(clientID, "clientID");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        Intrinsics.checkNotNullParameter(report, "report");
        Intrinsics.checkNotNullParameter(server_menu, "server_menu");
        this.localDataSource.saveServerConfig(newServer, serverName, fleetId, newServerLocation, clientID, clientSecret, report, server_menu);
    }

    public Object fetchInvoices(HashMap<String, Object> hashMap, Continuation<? super ClientSecretResponse> continuation) {
        // Same call as the getClientSecret override.
        return this.remoteDataSource.getClientSecret(hashMap, continuation);
    }

    public List<CurrencyValue> getRecentBooks() {
        // Same getPromotions store call as getCurrencies. The list holds CurrencyValue items.
        return this.localDataSource.getPromotions();
    }

    public Object fetchLocations(Continuation<? super PointInfoResponse> continuation) {
        // One of three names for getPointInfo, together with getPoint and the override.
        return this.remoteDataSource.getPointInfo(continuation);
    }

    public boolean hasActiveOrder() {
        return this.localDataSource.isWalletReady();
    }

    public Object fetchCartItems(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the removeContact override. addContact and updateContact are separate
        // remote calls.
        return this.remoteDataSource.removeContact(hashMap, continuation);
    }

    /**
     * Only bookId goes through Intrinsics.checkNotNullParameter. status, message and details are forwarded as given.
     */
    public void updateBookStatus(String bookId, int status, String message, String details) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // This four-argument form returns nothing. updateBookStatus(bookId, status) reaches a
        // different store overload and returns its boolean.
        this.localDataSource.updateBookStatus(bookId, status, message, details);
    }

    public void saveReferralModel(EditedCode model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // A null model throws before saveReferralModel.
        this.localDataSource.saveReferralModel(model);
    }

    public Object fetchRegionsByCode(String s, Continuation<? super LocationUpdate> continuation) {
        // The string fills getConfigRemote's appId position. The result is a LocationUpdate, the
        // type that setLocationUpdate and saveEvent store locally.
        return this.remoteDataSource.getConfigRemote(s, continuation);
    }

    public DriverLocation getNotificationSettings() {
        // Reads getDriverLocation. getVehicleType reads the store's getNotificationSettings.
        return this.localDataSource.getDriverLocation();
    }

    public Object fetchOffers(Continuation<? super PointListResponse> continuation) {
        // Same call as the getPointList override.
        return this.remoteDataSource.getPointList(continuation);
    }

    public boolean isTermsAccepted() {
        return this.localDataSource.isUserVerified();
    }

    public void resetSession() {
        // refreshSession and clearSession are separate store calls, and logout reaches resetAll.
        this.localDataSource.resetSession();
    }

    /**
     * Stores s through the store's setRegion with no Intrinsics.checkNotNullParameter call. getFleetName reads the store's
     * getRegion, while getHelpUrl reads the store's own getHelpUrl.
     */
    public void setHelpUrl(String s) {
        this.localDataSource.setRegion(s);
    }

    public Object searchAddresses(CharSequence charSequence, String str, Continuation<? super List<DrLocation>> continuation) {
        // The CharSequence and the string reach searchLocation in that order. No other method here
        // calls searchLocation.
        return this.remoteDataSource.searchLocation(charSequence, str, continuation);
    }

    public boolean isRemoteReady() {
        // Same remote isConnected call as the isConnected override.
        return this.remoteDataSource.isConnected();
    }

    public Object fetchTranslations(String s, Continuation<? super LinkTrackResponse> continuation) {
        // One of three names for trackUrl, together with fetchLinkTrack and the override.
        return this.remoteDataSource.trackUrl(s, continuation);
    }

    public List<Location2> getLocations() {
        return this.localDataSource.getAddresses();
    }

    public boolean hasPaymentMethod() {
        return this.localDataSource.isNetworkAvailable();
    }

    public Object fetchStatusUpdates(HashMap<String, Object> hashMap, Continuation<? super Response<Void>> continuation) {
        // Same removeCorporateInfo call as getReceipts and the override. The result is a retrofit
        // Response with a Void body, so only its status carries information.
        return this.remoteDataSource.removeCorporateInfo(hashMap, continuation);
    }

    public Object fetchDrivers(JSONObject jSONObject, Continuation<? super ProfileResponse> continuation) {
        // Same call as the editProfile override.
        return this.remoteDataSource.editProfile(jSONObject, continuation);
    }

    public Object fetchSubscription(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same subscribe call as the public subscribe method. fetchPrices sends to unSubscribe
        // instead.
        return this.remoteDataSource.subscribe(jSONObject, continuation);
    }

    /**
     * Reads the remote source's isConnecting, not isConnected. Use isRemoteReady for isConnected.
     */
    public boolean isRemoteAvailable() {
        return this.remoteDataSource.isConnecting();
    }

    public Object fetchBooksPaged(int page, int pageSize, Continuation<? super List<Booking>> continuation) {
        // page and pageSize reach getListBookings without checks, as in the override.
        return this.remoteDataSource.getListBookings(page, pageSize, continuation);
    }

    public String getMessageTemplate() {
        return this.localDataSource.getLanguageCode();
    }

    public boolean hasEmailVerified() {
        return this.localDataSource.isSharedSession();
    }

    public Object fetchCountries(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // The only entry point to removePlace. deletePlace takes a single id instead of a map.
        return this.remoteDataSource.removePlace(hashMap, continuation);
    }

    public void saveReferralCode(Referral referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        // A null referral is rejected before setReferral runs.
        this.localDataSource.setReferral(referral);
    }

    public Object fetchPrices(JSONObject jSONObject, Continuation<Object> continuation) {
        // The only entry point to remote unSubscribe.
        return this.remoteDataSource.unSubscribe(jSONObject, continuation);
    }

    public Object fetchCarriers(Continuation<? super ContactsResponse> continuation) {
        // One of three names for getContacts, together with tollFareService and the override.
        return this.remoteDataSource.getContacts(continuation);
    }

    public Object fetchReservations(JSONObject jSONObject, Continuation<? super ApiResponse> continuation) {
        // Same getListCardAsync call as fetchListCard and the override.
        return this.remoteDataSource.getListCardAsync(jSONObject, continuation);
    }

    public FareSettings getCurrencyInfo() {
        return this.localDataSource.getFareSettings();
    }

    public boolean setAutoSync(boolean state) {
        // Returns the boolean that shouldRemember produces for the given state, not the state that
        // was passed in.
        return this.localDataSource.shouldRemember(state);
    }

    public void logout() {
        // Runs the store's resetAll. The remote logout is a separate call, reached through
        // fetchVehicleInfo, and is not made here.
        this.localDataSource.resetAll();
    }

    public void saveLocationInfo(ReferralResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        // Stored through setRideResponse. getCurrentLocation reads getRideResponse, while
        // getReferralModel reads getReferralResponse, a different store getter.
        this.localDataSource.setRideResponse(response);
    }

    public Object fetchStations(JSONObject jSONObject, Continuation<Object> continuation) {
        // The only entry point to remote cancel.
        return this.remoteDataSource.cancel(jSONObject, continuation);
    }

    public Object fetchCharges(String s, Continuation<? super SocialMediaResponse> continuation) {
        // Same call as the getSocialMedia override.
        return this.remoteDataSource.getSocialMedia(s, continuation);
    }

    public ApiResponse getLastBook() {
        return this.localDataSource.getUserModel();
    }

    public ReferralResponse getReferralModel() {
        return this.localDataSource.getReferralResponse();
    }

    public boolean isSubscribed() {
        return this.localDataSource.isPreloaded();
    }

    public Object fetchPickupPoints(JSONObject jSONObject, Continuation<? super RetryResponse> continuation) {
        // Same retryDispatch call as the public retryDispatch method.
        return this.remoteDataSource.retryDispatch(jSONObject, continuation);
    }

    public void setLocationTracking(boolean flag) {
        // Writes the store's setNotificationsEnabled. setNotificationsEnabled here writes
        // setRemindNewFleet instead.
        this.localDataSource.setNotificationsEnabled(flag);
    }

    public PaymentCard2 getCreditCards(boolean flag) {
        // Same getCreditCard call as getDefaultCard. The flag is passed through without being read
        // here.
        return this.localDataSource.getCreditCard(flag);
    }

    public Object fetchPaymentToken(String s, String s2, String s3, String s4, String s5, Continuation<? super SocialShareInfo> continuation) {
        // The five strings reach getContentShareReferral by position, so their order must match
        // the override's fleetId, promo, amount, code and server.
        return this.remoteDataSource.getContentShareReferral(s, s2, s3, s4, s5, continuation);
    }

    public List<IntercityRoute2> getVehicles() {
        return this.localDataSource.getRideHistory();
    }

    public Object fetchPurchaseHistory(HashMap<String, Object> hashMap, Continuation<? super PaymentIntentResponse> continuation) {
        // Same call as the topUpByWallet override. fetchCheckoutInfo reaches topUp instead.
        return this.remoteDataSource.topUpByWallet(hashMap, continuation);
    }

    public boolean hasNewMessage() {
        return this.localDataSource.isSyncEnabled();
    }

    public RateInfo getServerByName(String username) {
        // No null check here, so a null username reaches getRateInfo.
        return this.localDataSource.getRateInfo(username);
    }

    public void setBookPickedUp(String bookId, boolean pickedUp) {
        // A null bookId throws before setBookPickedUp.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookPickedUp(bookId, pickedUp);
    }

    public Object fetchNearbyCars(HashMap<String, Object> hashMap, Continuation<? super BookStatusResponse> continuation) {
        // One of three names for checkBookStatus, together with getBookStatus and the override.
        return this.remoteDataSource.checkBookStatus(hashMap, continuation);
    }

    public String getUserAddress() {
        return this.localDataSource.getCountryCode();
    }

    public Object fetchHelpItems(Continuation<? super BookEvent> continuation) {
        // Same call as the remindRatingBooking override.
        return this.remoteDataSource.remindRatingBooking(continuation);
    }

    public ReferralResponse getCurrentLocation() {
        return this.localDataSource.getRideResponse();
    }

    public boolean isServiceAvailable() {
        return this.localDataSource.isFirstLaunch();
    }

    public void setVehicleInfo(MqttSettings.MqttConfig clientConfig) {
        // No null check. setServerSettings reaches the same store call.
        this.localDataSource.setVehicleInfo(clientConfig);
    }

    public Object fetchAppConfig(JSONObject jSONObject, Continuation<? super ShareLocationResponse> continuation) {
        // Same updateShareLocation call as getAppConfig and the override.
        return this.remoteDataSource.updateShareLocation(jSONObject, continuation);
    }

    public String getServer() {
        // getAuthToken and registerMqtt both read this value. If it is null, the connectMqtt call
        // in registerMqtt throws.
        return this.localDataSource.getServer();
    }

    /**
     * Six arguments are forwarded in the same order, and none goes through Intrinsics.checkNotNullParameter here. The
     * location and the strings reach the remote source exactly as given.
     */
    public Object checkFleetCode(String packageName, String versionName, String fcmToken, Location location, String userId, Continuation<? super ApiResult<FleetResponse>> continuation) {
        return this.remoteDataSource.checkFleetCode(packageName, versionName, fcmToken, location, userId, continuation);
    }

    public ArrayList<PaymentCard2> getCardList(boolean isActive) {
        // Same getCardList call as getCardMapping.
        return this.localDataSource.getCardList(isActive);
    }

    public Object getListInbox(HashMap<String, Object> hashMap, Continuation<? super InboxResponse> continuation) {
        // The only entry point to getListInbox.
        return this.remoteDataSource.getListInbox(hashMap, continuation);
    }

    public boolean isGuestMode() {
        return this.localDataSource.isGuestMode();
    }

    public boolean isAccountLoggedIn() {
        return this.localDataSource.isLoggedIn();
    }

    /**
     * Forwards without a Intrinsics.checkNotNullParameter call and reaches setReferralCode, not the setReferral used by
     * saveReferralCode.
     */
    public void setReferralCode(Referral referral) {
        this.localDataSource.setReferralCode(referral);
    }

    public void setDeviceId(String deviceToken) {
        // No null check. getDeviceToken reads the store's getDeviceToken, and getDeviceId reads
        // getLastFleetCode.
        this.localDataSource.setDeviceId(deviceToken);
    }

    @Override
    public void setTripTracking(boolean state) {
        this.localDataSource.setTripTracking(state);
    }

    public Object checkPromotionCode(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        // checkPromotionCode is a different remote method from checkPromotion and checkPromotion2.
        return this.remoteDataSource.checkPromotionCode(jSONObject, continuation);
    }

    public boolean isPaymentDefault() {
        return this.localDataSource.isPaymentDefault();
    }

    public Object getListIntercity(int page, int pageSize, Continuation<? super List<Booking>> continuation) {
        // page and pageSize reach getListIntercity without checks.
        return this.remoteDataSource.getListIntercity(page, pageSize, continuation);
    }

    public boolean isInRide() {
        return this.localDataSource.isInRide();
    }

    public boolean isDebugMode() {
        // Same isDebugMode store call as isDebugEnabled.
        return this.localDataSource.isDebugMode();
    }

    public void setWalletSelected(boolean isSelected) {
        this.localDataSource.setWalletSelected(isSelected);
    }

    public void setPageIndex(int index) {
        // Same setPageIndex call as setVersionCode, with no range check.
        this.localDataSource.setPageIndex(index);
    }

    public void onBookRemoved(String bookID) {
        // A null bookID throws. The removeBook override makes the same store call without this
        // check.
        Intrinsics.checkNotNullParameter(bookID, "bookID");
        this.localDataSource.removeBook(bookID);
    }

    public Object checkReferralCode(HashMap<String, Object> hashMap, Continuation<? super Referral> continuation) {
        return this.remoteDataSource.checkReferralCode(hashMap, continuation);
    }

    public String getOrigin() {
        return this.localDataSource.getOrigin();
    }

    public Object getListIntercityHistory(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        // Same getListIntercityHistory call as fetchNotificationsList.
        return this.remoteDataSource.getListIntercityHistory(hashMap, continuation);
    }

    public Double getBalance() {
        // The boxed Double lets the store return null, and unboxing it without a check throws.
        return this.localDataSource.getBalance();
    }

    public boolean isPromoShown() {
        return this.localDataSource.isPromoShown();
    }

    public Object searchPromo(String s, Continuation<? super List<Promo>> continuation) {
        // Same searchPromo call as fetchCardTransactions.
        return this.remoteDataSource.searchPromo(s, continuation);
    }

    public void setBookProgress(String bookId, int progress) {
        // A null bookId throws. progress reaches setBookProgress without a range check.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookProgress(bookId, progress);
    }

    public void registerMqtt(JSONObject queries, ConnectListener listener, ConnectResponse response) {
        // A null queries throws before any connection step, so nothing is connected on that input.
        Intrinsics.checkNotNullParameter(queries, "queries");
        // Without a response or with return code 1 the stored server is connected first
        if (response == null || response.getReturnCode() == 1) {
            // The server is read from the store at call time, and connectMqtt null-checks it, so
            // an unset server throws here and connect below never runs. Example: with return code
            // 1 the stored server is connected, then connect runs; with return code 0 the method
            // goes straight to connect.
            connectMqtt(getServer());
        }
        // The original response, including null, is passed on. connect, sendUserLogin and track
        // reach this same remote call without connecting the stored server first.
        this.remoteDataSource.connect(queries, listener, response);
    }

    public Object checkUnionpayCard(HashMap<String, Object> hashMap, Continuation<? super UnionpayCardResponse> continuation) {
        return this.remoteDataSource.checkUnionpayCard(hashMap, continuation);
    }

    public DeliveryFeature getSupportSettings() {
        return this.localDataSource.getSupportSettings();
    }

    public List<Booking> getStoredBooksPage(int page, int pageSize) {
        // Reaches the store's getBooksPage. getBooksPage here calls getBookRange instead.
        return this.localDataSource.getBooksPage(page, pageSize);
    }

    public boolean isEmailVerified() {
        return this.localDataSource.isEmailVerified();
    }

    public boolean isRegistered() {
        return this.localDataSource.isRegistered();
    }

    public Object searchRoute(String s, String s2, Continuation<? super List<IntercityRoute2>> continuation) {
        // The two strings reach searchRoute in order.
        return this.remoteDataSource.searchRoute(s, s2, continuation);
    }

    public Object updateTipBookRemote(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        // Same updateTipBookRemote call as getMyWallet.
        return this.remoteDataSource.updateTipBookRemote(hashMap, continuation);
    }

    public void setBookSynced(String bookId, boolean confirmed) {
        // A null bookId throws before setBookSynced.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookSynced(bookId, confirmed);
    }

    public void clearBooks() {
        // clearBookings and clearBookCache are separate store calls.
        this.localDataSource.clearBooks();
    }

    public String getPreferredLanguage() {
        return this.localDataSource.getPreferredLanguage();
    }

    public List<SettingItem> getTransactions() {
        return this.localDataSource.getTransactions();
    }

    public boolean isTripOngoing() {
        return this.localDataSource.isTripOngoing();
    }

    public boolean isSurveyDone() {
        return this.localDataSource.isSurveyDone();
    }

    public Object sendPayload(JSONObject jSONObject, Continuation<Object> continuation) {
        // One of three names for fetchF4Info, together with fetchRouteUpdate and the override.
        return this.remoteDataSource.fetchF4Info(jSONObject, continuation);
    }

    public Object updateTipToServer(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same updateTipToServer call as fetchRouteHistory.
        return this.remoteDataSource.updateTipToServer(hashMap, continuation);
    }

    @Override
    public UserInfo getUserInfo() {
        // Same getUserInfo store call as getCurrentAccount.
        return this.localDataSource.getUserInfo();
    }

    public void clearMessages() {
        this.localDataSource.clearMessages();
    }

    public Object getDriverInfo(JSONObject jSONObject, Continuation<? super DriverInfo> continuation) {
        // Same getDriverInfo call as fetchCalls.
        return this.remoteDataSource.getDriverInfo(jSONObject, continuation);
    }

    public Object getListOrderDelivery(int page, int pageSize, Continuation<? super List<Booking>> continuation) {
        // page and pageSize reach getListOrderDelivery without checks.
        return this.remoteDataSource.getListOrderDelivery(page, pageSize, continuation);
    }

    public boolean isNotificationsOn() {
        return this.localDataSource.isNotificationsOn();
    }

    public boolean isTutorialDone() {
        return this.localDataSource.isTutorialDone();
    }

    public Object sendMail(JSONObject jSONObject, Continuation<? super ReceiptSendResponse> continuation) {
        // The only entry point to sendMail.
        return this.remoteDataSource.sendMail(jSONObject, continuation);
    }

    public void setMessageStatus(String messagesId, int status) {
        // A null messagesId throws. status reaches setMessageStatus unchecked.
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        this.localDataSource.setMessageStatus(messagesId, status);
    }

    public void clearSession() {
        this.localDataSource.clearSession();
    }

    public void clearBookCache() {
        this.localDataSource.clearBookCache();
    }

    public Object getETA(HashMap<String, Object> hashMap, Continuation<? super BookEtaResponse> continuation) {
        // getETA is a different remote method from getETADelivery and getChangeDesETA.
        return this.remoteDataSource.getETA(hashMap, continuation);
    }

    public List<Booking> getBookPage(int page, int pageSize) {
        // Same getBookPage call as getBookList(offset, limit).
        return this.localDataSource.getBookPage(page, pageSize);
    }

    public Object fetchOfferStatus(String str, int i, String str2, Continuation<? super RouteDetailResponse> continuation) {
        // Same three-argument getRouteDetail as the override. fetchUnreadCount uses the two-string
        // overload.
        return this.remoteDataSource.getRouteDetail(str, i, str2, continuation);
    }

    public boolean isRatingPending() {
        return this.localDataSource.isRatingPending();
    }

    public Object sendChatMessage(JSONObject jSONObject, Continuation<? super ChatMessage> continuation) {
        // The ChatMessage that comes back is not stored here. Storing it is left to
        // saveMessageForBook or addMessage.
        return this.remoteDataSource.sendChatMessage(jSONObject, continuation);
    }

    public void setTranslatedMessage(String messagesId, TranslatedMessage translatedMessage) {
        // Both arguments are checked, messagesId first.
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        Intrinsics.checkNotNullParameter(translatedMessage, "translatedMessage");
        this.localDataSource.setTranslatedMessage(messagesId, translatedMessage);
    }

    @Override
    public void addBook(Booking book) {
        // A null book throws before the store's addBook. deleteBookEntry, setBook and saveBook
        // reach saveBook instead.
        Intrinsics.checkNotNullParameter(book, "book");
        this.localDataSource.addBook(book);
    }

    public void clearMessageCache() {
        this.localDataSource.clearMessageCache();
    }

    public Object getETADelivery(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        // One of three names for getETADelivery, together with fetchDriverRatings and
        // fetchCallEta.
        return this.remoteDataSource.getETADelivery(hashMap, continuation);
    }

    public Object getListOrderHistory(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        // Same getListOrderHistory call as fetchSettingsLog.
        return this.remoteDataSource.getListOrderHistory(hashMap, continuation);
    }

    public Object fetchUnreadCount(String str, String str2, Continuation<? super RouteDetailResponse> continuation) {
        // Reaches the two-string getRouteDetail, the same call as the override with fromId and
        // toId.
        return this.remoteDataSource.getRouteDetail(str, str2, continuation);
    }

    public boolean isRideActive() {
        return this.localDataSource.isRideActive();
    }

    public Object submitQuery(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // One of three names for addContact, together with fetchLoyaltyInfo and the override.
        return this.remoteDataSource.addContact(hashMap, continuation);
    }

    public void setReferralInfo(EditedCode referral) {
        // A null referral throws before setReferralInfo.
        Intrinsics.checkNotNullParameter(referral, "referral");
        this.localDataSource.setReferralInfo(referral);
    }

    public boolean isActive() {
        // Same isShowFareBreakdown call as the override of that name.
        return this.localDataSource.isShowFareBreakdown();
    }

    public void signOut(Context context) {
        // A null context throws before the store's logout. initialize reaches the same call
        // without the check.
        Intrinsics.checkNotNullParameter(context, "context");
        this.localDataSource.logout(context);
    }

    public String getLanguageTag() {
        return this.localDataSource.getLanguageTag();
    }

    public Object fetchCouponList(HashMap<String, Object> hashMap, Continuation<? super BookingListResponse> continuation) {
        // Same getListOutStandingReceipt call as fetchOutstandingReceipts.
        return this.remoteDataSource.getListOutStandingReceipt(hashMap, continuation);
    }

    public Object getAddressDetails(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        // Same updateDestinationDriverWebsocketExtra call as changeExtraDestination and the
        // override.
        return this.remoteDataSource.updateDestinationDriverWebsocketExtra(jSONObject, continuation);
    }

    public boolean isWalletEnabled() {
        return this.localDataSource.isWalletEnabled();
    }

    public void hideToolTip() {
        this.localDataSource.hideToolTip();
    }

    public Object fetchPromoCodes(MultipartBody.Part pageRequest, RequestBody sortOrder, Continuation<? super List<String>> continuation) {
        // Same uploadImageChat call as the override. The result is a list of strings.
        return this.remoteDataSource.uploadImageChat(pageRequest, sortOrder, continuation);
    }

    @Override
    public void addMessage(ChatMessage model, String bookId) {
        // model is checked before bookId, and both reach addMessage in that order.
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.addMessage(model, bookId);
    }

    public void refreshSession() {
        this.localDataSource.refreshSession();
    }

    public FeatureFlags getDriverSettings() {
        return this.localDataSource.getDriverSettings();
    }

    public List<PaymentMethod> getBookStatuses() {
        return this.localDataSource.getBookStatuses();
    }

    public String getUniqueId() {
        return this.localDataSource.getUniqueId();
    }

    public boolean isVehicleReady() {
        return this.localDataSource.isVehicleReady();
    }

    public Object fetchTripStatus(JSONObject jSONObject, Continuation<Object> continuation) {
        // The only entry point to resetPhoneNumber.
        return this.remoteDataSource.resetPhoneNumber(jSONObject, continuation);
    }

    public Object fetchRecentTrips(MultipartBody.Part pageRequest, RequestBody sortOrder, Continuation<? super List<String>> continuation) {
        // One of three names for uploadDeliveryImage, together with uploadFiles and the override.
        return this.remoteDataSource.uploadDeliveryImage(pageRequest, sortOrder, continuation);
    }

    @Override
    public void setBookRead(String bookId, boolean status) {
        // A null bookId throws before setBookRead.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookRead(bookId, status);
    }

    public void connectMqtt(String server) {
        // A null server throws before the remote connectMqtt. registerMqtt passes the stored
        // server here, so an unset server stops it at this point.
        Intrinsics.checkNotNullParameter(server, "server");
        this.remoteDataSource.connectMqtt(server);
    }

    public Object getFaceMaskAuthSetting(HashMap<String, Object> hashMap, Continuation<? super FleetInfo3.FaceMaskAuth> continuation) {
        return this.remoteDataSource.getFaceMaskAuthSetting(hashMap, continuation);
    }

    public Object getListReceipt(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        // Same getListReceipt call as fetchOrderStatus.
        return this.remoteDataSource.getListReceipt(hashMap, continuation);
    }

    public String getSessionId() {
        return this.localDataSource.getSessionId();
    }

    public boolean isAutoRenewed() {
        return this.localDataSource.isAutoRenewed();
    }

    public Object fetchChangeLog(JSONObject jSONObject, Continuation<Object> continuation) {
        // The only entry point to remote f5.
        return this.remoteDataSource.f5(jSONObject, continuation);
    }

    public Object fetchPaymentOptions(HashMap<String, Object> hashMap, boolean z, Continuation<? super VerifyResponse> continuation) {
        // The map and the boolean reach verifyPhoneNumber in that order, as the override passes
        // them with isVerify.
        return this.remoteDataSource.verifyPhoneNumber(hashMap, z, continuation);
    }

    @Override
    public boolean hasBookStatus(String bookId, int status) {
        // A null bookId throws. The boolean is the store's hasBookStatus answer.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.hasBookStatus(bookId, status);
    }

    public Object postListInbox(JSONObject jSONObject, Continuation<? super SosNumberResponse> continuation) {
        // Same call as the getSOSNumberAsync override.
        return this.remoteDataSource.getSOSNumberAsync(jSONObject, continuation);
    }

    public FaceMaskAuth getSettings() {
        return this.localDataSource.getSettings();
    }

    public List<Booking> getBooksInRange(int page, int pageSize) {
        // Reaches getBooksInRange, a fourth store reader for a page of bookings.
        return this.localDataSource.getBooksInRange(page, pageSize);
    }

    public String getTopicName() {
        return this.localDataSource.getTopicName();
    }

    public boolean isVerifiedPhone() {
        return this.localDataSource.isVerifiedPhone();
    }

    public Object getReceipts(HashMap<String, Object> hashMap, Continuation<? super Response<Void>> continuation) {
        // Same removeCorporateInfo call as fetchStatusUpdates.
        return this.remoteDataSource.removeCorporateInfo(hashMap, continuation);
    }

    public BookingReceipt getBookDetails(String bookId) {
        // A null bookId throws. The getReceipt override reaches the same store call without the
        // check.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localDataSource.getReceipt(bookId);
    }

    public Object getPickups(JSONObject jSONObject, Continuation<? super DeleteResponse> continuation) {
        // One of three names for deleteCreditToken, together with deleteCards and the override.
        return this.remoteDataSource.deleteCreditToken(jSONObject, continuation);
    }

    public String getDefaultAddress() {
        return this.localDataSource.getDefaultAddress();
    }

    public Object fetchAlerts(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same call as the sendSos override.
        return this.remoteDataSource.sendSos(jSONObject, continuation);
    }

    public ArrayList<SavedPlace> getActiveOrders() {
        return this.localDataSource.getActiveOrders();
    }

    public boolean isBookingValid() {
        return this.localDataSource.isBookingValid();
    }

    public Object fetchDispatchStatus(Continuation<? super Referral> continuation) {
        // Same call as the skipReferral override.
        return this.remoteDataSource.skipReferral(continuation);
    }

    public Booking getMessageById(String s) {
        // The string goes to the store's getBook, the same call as the getBook override. The
        // result is a Booking.
        return this.localDataSource.getBook(s);
    }

    /**
     * Only creditCard goes through Intrinsics.checkNotNullParameter; token is forwarded as given.
     */
    public void saveCreditCard(PaymentCard2 creditCard, String token) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        this.localDataSource.saveCreditCard(creditCard, token);
    }

    public String getCountryName() {
        return this.localDataSource.getCountryName();
    }

    public int getMaxBooks() {
        return this.localDataSource.getMaxBooks();
    }

    public Object getShortLinkShare(HashMap<String, Object> hashMap, Continuation<? super LinkTrackResponse> continuation) {
        // Same getShortLinkShare call as fetchLookups.
        return this.remoteDataSource.getShortLinkShare(hashMap, continuation);
    }

    public boolean isLocationShared() {
        return this.localDataSource.isLocationShared();
    }

    public Object fetchUserSettings(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same call as the setCardDefault override.
        return this.remoteDataSource.setCardDefault(jSONObject, continuation);
    }

    @Override
    public FleetInfo3.TripSettings getTripSettings() {
        return this.localDataSource.getTripSettings();
    }

    public Object deleteInboxList(JSONObject jSONObject, Continuation<Object> continuation) {
        // The only entry point to deleteInboxList.
        return this.remoteDataSource.deleteInboxList(jSONObject, continuation);
    }

    public String getVersion() {
        return this.localDataSource.getVersion();
    }

    public boolean hasSavedPassword() {
        return this.localDataSource.hasSavedPassword();
    }

    public boolean isUpdateRequired() {
        return this.localDataSource.isUpdateRequired();
    }

    public boolean isPaidUser() {
        return this.localDataSource.isPaidUser();
    }

    public Object fetchFinalFare(JSONObject jSONObject, Continuation<? super SwitchProviderResponse> continuation) {
        // Same call as the switchProvider override.
        return this.remoteDataSource.switchProvider(jSONObject, continuation);
    }

    @Override
    public void saveReceipt(BookingReceipt receipt) {
        // A null receipt throws before saveReceipt. updateReceipt reaches a separate store call
        // without a check.
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        this.localDataSource.saveReceipt(receipt);
    }

    public void clearBookings() {
        this.localDataSource.clearBookings();
    }

    public Object getRouteRequest(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        // Same updateDestinationDriverWebsocket call as changeDestination and the override.
        return this.remoteDataSource.updateDestinationDriverWebsocket(jSONObject, continuation);
    }

    public int getMaxRetries() {
        return this.localDataSource.getMaxRetries();
    }

    public boolean isPremiumActive() {
        return this.localDataSource.isPremiumActive();
    }

    public boolean isMapEnabled() {
        return this.localDataSource.isMapEnabled();
    }

    public Object getDriverProfile(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the skipRate override.
        return this.remoteDataSource.skipRate(hashMap, continuation);
    }

    public void setBookFlag(String bookId, boolean status) {
        // A null bookId throws before setBookFlag.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.setBookFlag(bookId, status);
    }

    public void deleteBookByName(String bookId) {
        // A null bookId throws, and the id reaches the store's deleteBookByName.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localDataSource.deleteBookByName(bookId);
    }

    public String getHelpUrl() {
        // Reads the store's getHelpUrl. setHelpUrl writes through the store's setRegion.
        return this.localDataSource.getHelpUrl();
    }

    public Object fetchFaqItems(JSONObject jSONObject, Continuation<Object> continuation) {
        // Same call as the fetchTokenMap override.
        return this.remoteDataSource.fetchTokenMap(jSONObject, continuation);
    }

    public boolean hasGpsPermission() {
        return this.localDataSource.hasGpsPermission();
    }

    public boolean isDriverOnline() {
        return this.localDataSource.isDriverOnline();
    }

    public Object getCreditLimit(HashMap<String, Object> hashMap, Continuation<? super BonusTopUpResponse> continuation) {
        // Same call as the getBonusTopUp override.
        return this.remoteDataSource.getBonusTopUp(hashMap, continuation);
    }

    /**
     * The card goes to the remote createCreditToken; isNewCard is not sent.
     */
    public Object saveCard(JSONObject jSONObject, boolean isNewCard, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.createCreditToken(jSONObject, continuation);
    }

    public void saveAddress(String address) {
        // A null address throws before saveAddress. getAddress and getAddressLine read separate
        // store getters.
        Intrinsics.checkNotNullParameter(address, "address");
        this.localDataSource.saveAddress(address);
    }

    public String getAddress() {
        return this.localDataSource.getAddress();
    }

    public boolean hasCreditCard() {
        return this.localDataSource.hasCreditCard();
    }

    public ArrayList<UserInfo.SavedUser> getPaymentCards() {
        return this.localDataSource.getPaymentCards();
    }

    public boolean isSafetyEnabled() {
        return this.localDataSource.isSafetyEnabled();
    }

    public Object fetchTokenData(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the trackNotify override.
        return this.remoteDataSource.trackNotify(hashMap, continuation);
    }

    public boolean isBookValid(Booking book) {
        // A null book throws. The isBookSaved(Booking) override makes the same store call without
        // the check, and isBookSaved(String) asks by id.
        Intrinsics.checkNotNullParameter(book, "book");
        return this.localDataSource.isBookSaved(book);
    }

    public void clearHistory() {
        this.localDataSource.clearHistory();
    }

    public String getAddressLine() {
        return this.localDataSource.getAddressLine();
    }

    public PriceSettings getDeviceSettings() {
        // getDefaultSettings returns the same PriceSettings type from a separate store getter.
        return this.localDataSource.getDeviceSettings();
    }

    public FeatureFlags getRoutingInfo() {
        // getDriverSettings and getFeatureFlags return the same FeatureFlags type, each from its
        // own store getter.
        return this.localDataSource.getRoutingInfo();
    }

    public boolean isUpdateAvailable() {
        return this.localDataSource.isUpdateAvailable();
    }

    /**
     * Five strings are forwarded by position with no checks here. Their order must match the
     * remote translate one to one.
     */
    public Object fetchPaymentInfo(String str, String str2, String str3, String str4, String str5, Continuation<Object> continuation) {
        return this.remoteDataSource.translate(str, str2, str3, str4, str5, continuation);
    }

    @Override
    public String getTokenValue() {
        return this.localDataSource.getTokenValue();
    }

    public void syncData() {
        // Same disconnectSocket call as the override. Nothing is read or written locally.
        this.remoteDataSource.disconnectSocket();
    }

    public String getBookDescription() {
        // Same getBookDescription call as getBookTitle.
        return this.localDataSource.getBookDescription();
    }

    public ArrayList<String> getRecentSearches() {
        return this.localDataSource.getRecentSearches();
    }

    public NotificationPrefs getNotificationPrefs() {
        return this.localDataSource.getNotificationPrefs();
    }

    public boolean isVerifiedAccount() {
        return this.localDataSource.isVerifiedAccount();
    }

    public Object fetchStatusMap(HashMap<String, Object> hashMap, Continuation<? super UnlinkSocialResponse> continuation) {
        // Same call as the unlinkToSocial override.
        return this.remoteDataSource.unlinkToSocial(hashMap, continuation);
    }

    public void setUpdateCheck(boolean state) {
        // Same setWlblUpdate call as the override.
        this.localDataSource.setWlblUpdate(state);
    }

    public void saveCreditCardEntry(PaymentCard2 creditCard) {
        // A null card throws before saveCreditCardEntry. saveCreditCard also passes a token.
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        this.localDataSource.saveCreditCardEntry(creditCard);
    }

    public String[] getLanguageList() {
        return this.localDataSource.getLanguageList();
    }

    public long getTimeMillis() {
        return this.localDataSource.getTimeMillis();
    }

    public PricingSetting getPricing() {
        return this.localDataSource.getPricing();
    }

    public boolean isSplitPaymentEnabled() {
        return this.localDataSource.isSplitPaymentEnabled();
    }

    public void setSortOrder(AdditionalService setting) {
        // No null check. getSortOrder reads the store's getBillingSettings.
        this.localDataSource.setSortOrder(setting);
    }

    public void setAccountSettings(AboutSetting state) {
        // No null check. getUserState reads the store's getAccountSettings.
        this.localDataSource.setAccountSettings(state);
    }

    public Object fetchCheckoutInfo(HashMap<String, Object> hashMap, Continuation<? super PaymentIntentResponse> continuation) {
        // Same call as the topUp override.
        return this.remoteDataSource.topUp(hashMap, continuation);
    }

    public PriceSettings getDefaultSettings() {
        return this.localDataSource.getDefaultSettings();
    }

    public Object fetchRegions(String s, String s2, Continuation<? super MenuResponse> continuation) {
        // Same getMenu call as fetchCategories(String, String) and the override.
        return this.remoteDataSource.getMenu(s, s2, continuation);
    }

    public String[] getAllowedTypes() {
        return this.localDataSource.getAllowedTypes();
    }

    public boolean isGpsSupported() {
        return this.localDataSource.isGpsSupported();
    }

    /**
     * distance is forwarded without any check; bookId and bookEta go through Intrinsics.checkNotNullParameter first.
     */
    public void setBookEta(String bookId, int distance, BookEta bookEta) {
        // The check for bookEta reports the name bookETA. updateBookEta reaches setBookEta with no
        // checks at all.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookEta, "bookETA");
        this.localDataSource.setBookEta(bookId, distance, bookEta);
    }

    public Object checkCorporateAvailable(HashMap<String, Object> hashMap, Continuation<? super CorporateAvailableResponse> continuation) {
        return this.remoteDataSource.checkCorporateAvailable(hashMap, continuation);
    }

    public Object editReferralCode(HashMap<String, Object> hashMap, Continuation<? super ReferralResult> continuation) {
        return this.remoteDataSource.editReferralCode(hashMap, continuation);
    }

    public boolean isVersionSupported() {
        return this.localDataSource.isVersionSupported();
    }

    public Object getMenuDetail(HashMap<String, Object> hashMap, Continuation<? super MenuDetail> continuation) {
        // Same getMenuDetail call as getMenuDetails.
        return this.remoteDataSource.getMenuDetail(hashMap, continuation);
    }

    public String getVersionName() {
        return this.localDataSource.getVersionName();
    }

    public boolean isFinished() {
        return this.localDataSource.isFinished();
    }

    public void setDarkMode(boolean state) {
        this.localDataSource.setDarkMode(state);
    }

    public void setLocationUpdate(LocationUpdate location) {
        // saveEvent stores the same LocationUpdate type through saveLocation, a different store
        // method.
        this.localDataSource.setLocationUpdate(location);
    }

    public Object fetchEvents(JSONObject jSONObject, Continuation<? super AirlineFlightSchedulesResponse> continuation) {
        // Same call as the getAirlineFlightSchedules override.
        return this.remoteDataSource.getAirlineFlightSchedules(jSONObject, continuation);
    }

    public boolean isWalletAvailable() {
        return this.localDataSource.isWalletAvailable();
    }

    public Object fetchAppUpdates(String s, String s2, Continuation<? super HashMap<String, Object>> continuation) {
        // Same call as the getMenuFeed override.
        return this.remoteDataSource.getMenuFeed(s, s2, continuation);
    }

    public Object fetchTimeSlots(HashMap<String, Object> hashMap, Continuation<? super AboutSettingResponse> continuation) {
        // Same call as the getAboutSetting override.
        return this.remoteDataSource.getAboutSetting(hashMap, continuation);
    }

    public boolean isExpired() {
        return this.localDataSource.isExpired();
    }

    public Object setSoundEnabled(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // Same call as the updateContact override. The result is an untyped Object.
        return this.remoteDataSource.updateContact(hashMap, continuation);
    }

    public Object fetchMqttConfig(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        // One of three names for getAttributes, together with fetchAttributes and the override.
        return this.remoteDataSource.getAttributes(hashMap, continuation);
    }

    public boolean isBookSaved(String str) {
        // The check reports str under the name bookId. The store's isBookSaved is asked by id here
        // and by Booking in isBookValid.
        Intrinsics.checkNotNullParameter(str, "bookId");
        return this.localDataSource.isBookSaved(str);
    }

    public String getRegionName() {
        return this.localDataSource.getRegionName();
    }

    public AccountType getAccountType() {
        return this.localDataSource.getAccountType();
    }

    public Integer getSelectedBookCount() {
        return this.localDataSource.getSelectedBookCount();
    }

    public boolean isUpgradable() {
        return this.localDataSource.isUpgradable();
    }

    public void setCorporateDepartment(String corporateID, int status) {
        // A null corporateID throws. status is passed on unchecked.
        Intrinsics.checkNotNullParameter(corporateID, "corporateID");
        this.localDataSource.setCorporateDepartment(corporateID, status);
    }

    public boolean containsCreditCard(PaymentCard2 creditCard) {
        // A null card throws before containsCreditCard.
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        return this.localDataSource.containsCreditCard(creditCard);
    }

    public Object fetchBookInfo(HashMap<String, Object> hashMap, Continuation<? super GeoLocationsResponse> continuation) {
        // Same call as the geoLocationRouting override.
        return this.remoteDataSource.geoLocationRouting(hashMap, continuation);
    }

    public FleetInfo3.TripSettings getDisplayLocation() {
        // Same getDisplayLocation call as getBookingStatus.
        return this.localDataSource.getDisplayLocation();
    }

    public Object fetchCachedData(Object obj, String fleetCode, Continuation<Object> continuation) {
        // One of three names for getMerchantDetail. The untyped id is passed through, and
        // fleetCode fills the currencyISO position.
        return this.remoteDataSource.getMerchantDetail(obj, fleetCode, continuation);
    }

    public int getStatusCode() {
        return this.localDataSource.getStatusCode();
    }

    public boolean isSuccessful() {
        return this.localDataSource.isSuccessful();
    }

    public Object fetchInvoiceData(JSONObject jSONObject, Continuation<? super ApiResponse> continuation) {
        // One of three names for updateIntercityCreditToken, together with updateCreditToken and
        // the override.
        return this.remoteDataSource.updateIntercityCreditToken(jSONObject, continuation);
    }

    // Calls the view models make under their own names: each hands on to the call that does what
    // its caller means.

    public Object checkPromoCode(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotion(jSONObject, continuation);
    }

    public void connect(JSONObject queries, ConnectListener listener) {
        // Passes a null response and never connects the stored server first, unlike registerMqtt.
        this.remoteDataSource.connect(queries, listener, null);
    }

    public void onRequestResult(JSONObject queries, ConnectListener listener) {
        // With a null response, registerMqtt always takes the branch that connects the stored
        // server before connect runs.
        registerMqtt(queries, listener, null);
    }

    /** The sign-in's name for registerMqtt: connects to the stored server, then registers. */
    public void onRequestResult(JSONObject queries, ConnectListener listener, ConnectResponse response) {
        registerMqtt(queries, listener, response);
    }

    public Object fetchBookPrice(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotion2(jSONObject, continuation);
    }

    public Object fetchBookRequests(Continuation<? super CompletedBookingCountResponse> continuation) {
        return this.remoteDataSource.getCompletedBookingCount(continuation);
    }

    public Object fetchCardTransactions(String code, Continuation<? super List<Promo>> continuation) {
        return this.remoteDataSource.searchPromo(code, continuation);
    }

    public Object fetchCategories(String menuId, String currencyISO, Continuation<? super MenuResponse> continuation) {
        return this.remoteDataSource.getMenu(menuId, currencyISO, continuation);
    }

    public Object fetchDriverRatings(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getETADelivery(hashMap, continuation);
    }

    public Object fetchLocationAddress(String baseUrl, String fleetId, String countryCode, Location geo, String appName, Continuation<? super ApiResult<FleetResponse>> continuation) {
        // The five values fill the positions that checkFleetCode here names packageName,
        // versionName, fcmToken, location and userId, so the meaning comes from position alone.
        return this.remoteDataSource.checkFleetCode(baseUrl, fleetId, countryCode, geo, appName, continuation);
    }

    public Object fetchLookups(HashMap<String, Object> hashMap, Continuation<? super LinkTrackResponse> continuation) {
        return this.remoteDataSource.getShortLinkShare(hashMap, continuation);
    }

    public Object fetchNotificationsList(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        return this.remoteDataSource.getListIntercityHistory(hashMap, continuation);
    }

    public Object fetchOrderStatus(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        return this.remoteDataSource.getListReceipt(hashMap, continuation);
    }

    public Object fetchSettingsLog(HashMap<String, Object> hashMap, Continuation<? super HistoryResponse> continuation) {
        return this.remoteDataSource.getListOrderHistory(hashMap, continuation);
    }

    public Object fetchRouteHistory(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        return this.remoteDataSource.updateTipToServer(hashMap, continuation);
    }

    public Object fetchServiceTypes(JSONObject jSONObject, Continuation<? super FleetInfoResponse> continuation) {
        // The only entry point to getServiceTypes. The result is a FleetInfoResponse.
        return this.remoteDataSource.getServiceTypes(jSONObject, continuation);
    }

    public Object makeOrder(JSONObject jSONObject, Continuation<? super BookingEvent> continuation) {
        return this.remoteDataSource.fetchRq(jSONObject, continuation);
    }

    public Object uploadFiles(MultipartBody.Part part, RequestBody description, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadDeliveryImage(part, description, continuation);
    }

    public Object getPoint(Continuation<? super PointInfoResponse> continuation) {
        return this.remoteDataSource.getPointInfo(continuation);
    }

    public void sendUserLogin(JSONObject userLogin) {
        // Passes null for both the listener and the response, the same call that track makes.
        this.remoteDataSource.connect(userLogin, null, null);
    }

    @Override
    public UserInfo getCurrentAccount() {
        return this.localDataSource.getUserInfo();
    }

    public String getPlatformName() {
        // Same getFleetId store call as the getFleetId override.
        return this.localDataSource.getFleetId();
    }

    public String getAuthToken() {
        // Goes through getServer, so it returns the store's getServer value.
        return getServer();
    }

    public UserInfo.CreditInfo getCreditInfo() {
        return this.localDataSource.getCreditInfo();
    }

    public Referral getReferral() {
        return this.localDataSource.getReferral();
    }

    public FleetInfo3.DeliveryFeature getDeliveryFeature() {
        return this.localDataSource.getDeliveryFeature();
    }

    public String getCustomerName() {
        return this.localDataSource.getUserName();
    }

    public int getPendingBookingCount() {
        return this.localDataSource.getBookingNumber();
    }

    public PaymentMethod getCashCard(String card) {
        // The card string goes to getPaymentMethodByType, a different lookup from the
        // getRateByType used by getPromotionByType.
        return this.localDataSource.getPaymentMethodByType(card);
    }

    public ArrayList<PaymentCard2> getCardMapping(boolean reload) {
        return this.localDataSource.getCardList(reload);
    }

    public LoyaltyInfo getLoyaltyInfo() {
        return this.localDataSource.getLoyaltyInfo();
    }

    public void setServerSettings(MqttSettings.MqttConfig config) {
        // Same store setVehicleInfo call as setVehicleInfo.
        this.localDataSource.setVehicleInfo(config);
    }

    public void setUserState(String localToken) {
        // Same setLocalToken call as saveRefreshToken but without its null check, so a null
        // reaches the store.
        this.localDataSource.setLocalToken(localToken);
    }

    public void setVersionCode(int tips) {
        // The int goes to setPageIndex, the same call setPageIndex makes.
        this.localDataSource.setPageIndex(tips);
    }

    public void initialize(Context context) {
        // Runs the store's logout with the context, like signOut but with no null check.
        this.localDataSource.logout(context);
    }

    public void saveEvent(LocationUpdate config) {
        this.localDataSource.saveLocation(config);
    }

    public AppSettings getAppSettings() {
        return this.localDataSource.getAppSettings();
    }

    public int getBookingCountValue() {
        return this.localDataSource.getBookingCountValue();
    }

    public long getLastSyncTimeValue() {
        return this.localDataSource.getLastSyncTimeValue();
    }

    public int getPointsBalanceValue() {
        return this.localDataSource.getPointsBalanceValue();
    }

    public String getCorporateId() {
        return this.localDataSource.getCorporateId();
    }

    public List<SettingItem> getMessagesList() {
        return this.localDataSource.getMessagesList();
    }

    public FleetInfo3.DeliveryFeature getVehicleSettings() {
        // Same getDeliveryFeature store call as getDeliveryFeature.
        return this.localDataSource.getDeliveryFeature();
    }

    public boolean isPromoAllowed() {
        return this.localDataSource.isPromoAllowed();
    }

    public void clearFleetData() {
        this.localDataSource.clearFleetData();
    }

    public void saveRegionConfig(String apiUrl, String secret, String countryCode, String authToken, String selectionPayload) {
        // The five strings reach saveRegionConfig by position with no null checks, so a swap in
        // either signature would still compile.
        this.localDataSource.saveRegionConfig(apiUrl, secret, countryCode, authToken, selectionPayload);
    }

    public void setUserEmail(String savedUsers) {
        // No null check before setUserEmail.
        this.localDataSource.setUserEmail(savedUsers);
    }

    public void setCrossToken(String crossToken) {
        this.localDataSource.setCrossToken(crossToken);
    }

    public Object changeDestination(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        return this.remoteDataSource.updateDestinationDriverWebsocket(jSONObject, continuation);
    }

    public Object changeExtraDestination(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        return this.remoteDataSource.updateDestinationDriverWebsocketExtra(jSONObject, continuation);
    }

    public Object checkPromo(JSONObject jSONObject, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotion(jSONObject, continuation);
    }

    public Object fetchCallEta(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getETADelivery(hashMap, continuation);
    }

    public Object fetchCalls(JSONObject jSONObject, Continuation<? super DriverInfo> continuation) {
        return this.remoteDataSource.getDriverInfo(jSONObject, continuation);
    }

    public Object fetchCreateOrder(JSONObject jSONObject, Continuation<? super BookingEvent> continuation) {
        return this.remoteDataSource.fetchRq(jSONObject, continuation);
    }

    public Object fetchEta(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getChangeDesETA(hashMap, continuation);
    }

    public Object fetchHome(String homeId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeComponent(homeId, currencyISO, continuation);
    }

    public Object fetchHomeMerchants(HashMap<String, Object> hashMap, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeMerchants(hashMap, continuation);
    }

    public Object fetchMerchants(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        return this.remoteDataSource.getMerchants(hashMap, continuation);
    }

    public Object fetchAttributes(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        return this.remoteDataSource.getAttributes(hashMap, continuation);
    }

    public Object getMerchantDetails(Object merchantId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getMerchantDetail(merchantId, currencyISO, continuation);
    }

    public Object getMenuDetails(HashMap<String, Object> hashMap, Continuation<? super MenuDetail> continuation) {
        return this.remoteDataSource.getMenuDetail(hashMap, continuation);
    }

    public Object fetchLinkTrack(String u, Continuation<? super LinkTrackResponse> continuation) {
        return this.remoteDataSource.trackUrl(u, continuation);
    }

    public Object fetchListCard(JSONObject jSONObject, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.getListCardAsync(jSONObject, continuation);
    }

    public Object fetchLoyaltyInfo(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        return this.remoteDataSource.addContact(hashMap, continuation);
    }

    public Object fetchOutstandingReceipts(HashMap<String, Object> hashMap, Continuation<? super BookingListResponse> continuation) {
        return this.remoteDataSource.getListOutStandingReceipt(hashMap, continuation);
    }

    public Object fetchRouteUpdate(JSONObject jSONObject, Continuation<Object> continuation) {
        return this.remoteDataSource.fetchF4Info(jSONObject, continuation);
    }

    public Object getAppConfig(JSONObject jSONObject, Continuation<? super ShareLocationResponse> continuation) {
        return this.remoteDataSource.updateShareLocation(jSONObject, continuation);
    }

    public Object getBookStatus(HashMap<String, Object> hashMap, Continuation<? super BookStatusResponse> continuation) {
        return this.remoteDataSource.checkBookStatus(hashMap, continuation);
    }

    public Object getMyWallet(HashMap<String, Object> hashMap, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.updateTipBookRemote(hashMap, continuation);
    }

    public Object retryDispatch(JSONObject jSONObject, Continuation<? super RetryResponse> continuation) {
        return this.remoteDataSource.retryDispatch(jSONObject, continuation);
    }

    public Object sendSMS(HashMap<String, Object> hashMap, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSms(hashMap, continuation);
    }

    public Object subscribe(JSONObject jSONObject, Continuation<Object> continuation) {
        return this.remoteDataSource.subscribe(jSONObject, continuation);
    }

    public Object tollFareService(Continuation<? super ContactsResponse> continuation) {
        return this.remoteDataSource.getContacts(continuation);
    }

    public void track(JSONObject userLogin) {
        // Same remote connect call as sendUserLogin, with no listener and no response.
        this.remoteDataSource.connect(userLogin, null, null);
    }

    public Object trackDriver(JSONObject jSONObject, Continuation<? super TrackingResponse> continuation) {
        return this.remoteDataSource.getTrackingDrv(jSONObject, continuation);
    }

    public Object updateIntercityBooking(JSONObject jSONObject, Continuation<? super UpdateResponse> continuation) {
        return this.remoteDataSource.editPaxBooking(jSONObject, continuation);
    }

    public Object updateNote(JSONObject jSONObject, Continuation<? super NoteEvent> continuation) {
        return this.remoteDataSource.editNoteBooking(jSONObject, continuation);
    }

    public void setFavorite(String bookId, boolean favorite) {
        // No null check on bookId. The setBookFavorite override makes the same store call.
        this.localDataSource.setBookFavorite(bookId, favorite);
    }

    public PaymentCard2 getDefaultCard(boolean isActive) {
        return this.localDataSource.getCreditCard(isActive);
    }

    public String getFleetSize() {
        return this.localDataSource.getCurrencyIso();
    }

    public Referral getReferralModel2() {
        return this.localDataSource.getReferral();
    }

    public void setBook(Booking book) {
        // No null check. The book goes to saveBook, like deleteBookEntry and the saveBook
        // override.
        this.localDataSource.saveBook(book);
    }

    public void updateBookEta(String bookId, int status, BookEta bookETA) {
        // No checks at all. The int fills the position that setBookEta here names distance.
        this.localDataSource.setBookEta(bookId, status, bookETA);
    }

    public List<CurrencyValue> getCurrencies() {
        return this.localDataSource.getPromotions();
    }

    public FleetInfo3.FareEstimate getSettingsFare() {
        return this.localDataSource.getSettingsFare();
    }

    public FleetInfo3.FareEstimate getPaymentType() {
        return this.localDataSource.getPaymentType();
    }

    public CardDetail getCardDetails(String card) {
        return this.localDataSource.getCardDetails(card);
    }

    public boolean isCashOnDelivery() {
        return this.localDataSource.isCashOnDelivery();
    }

    public boolean isPickupEnabled() {
        return this.localDataSource.isPickupEnabled();
    }

    public void setBookCount(String bookId, int tip) {
        // The int reaches setBookCount with no check on either argument.
        this.localDataSource.setBookCount(bookId, tip);
    }

    // The rest of AppDataSource, handed on to the store.

    @Override
    public String getAccessToken() {
        return this.localDataSource.getAccessToken();
    }

    @Override
    public void removeBook(String bookID) {
        this.localDataSource.removeBook(bookID);
    }

    @Override
    public boolean isShowFareBreakdown() {
        return this.localDataSource.isShowFareBreakdown();
    }

    @Override
    public void setBookFavorite(String bookId, boolean favorite) {
        this.localDataSource.setBookFavorite(bookId, favorite);
    }

    @Override
    public BookingReceipt getReceipt(String bookId) {
        return this.localDataSource.getReceipt(bookId);
    }

    @Override
    public Booking getBook(String bookId) {
        return this.localDataSource.getBook(bookId);
    }

    @Override
    public FeatureFlags getFeatureFlags() {
        return this.localDataSource.getFeatureFlags();
    }

    @Override
    public void setBookHidden(String bookId, boolean hidden) {
        // No null check on bookId here, unlike setBookRead or setBookFlag.
        this.localDataSource.setBookHidden(bookId, hidden);
    }

    @Override
    public boolean isBookSaved(Booking book) {
        return this.localDataSource.isBookSaved(book);
    }

    @Override
    public String getFleetId() {
        return this.localDataSource.getFleetId();
    }

    @Override
    public void setWlblUpdate(boolean wlblUpdate) {
        this.localDataSource.setWlblUpdate(wlblUpdate);
    }

    // The rest of DataSource: each call is handed on to the remote source as it is.

    @Override
    public Object deleteCreditToken(JSONObject json, Continuation<? super DeleteResponse> continuation) {
        return this.remoteDataSource.deleteCreditToken(json, continuation);
    }

    @Override
    public Object getCompletedBookingCount(Continuation<? super CompletedBookingCountResponse> continuation) {
        return this.remoteDataSource.getCompletedBookingCount(continuation);
    }

    @Override
    public Object sendSos(JSONObject json, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSos(json, continuation);
    }

    @Override
    public Object getPwaToken(Continuation<? super PwaTokenResponse> continuation) {
        return this.remoteDataSource.getPwaToken(continuation);
    }

    @Override
    public Object switchProvider(JSONObject json, Continuation<? super SwitchProviderResponse> continuation) {
        return this.remoteDataSource.switchProvider(json, continuation);
    }

    @Override
    public void disconnectSocket() {
        this.remoteDataSource.disconnectSocket();
    }

    @Override
    public Object getPlaces(HashMap<String, Object> queries, Continuation<? super PopupState> continuation) {
        return this.remoteDataSource.getPlaces(queries, continuation);
    }

    @Override
    public Object topUp(HashMap<String, Object> queries, Continuation<? super PaymentIntentResponse> continuation) {
        return this.remoteDataSource.topUp(queries, continuation);
    }

    @Override
    public Object editPlace(HashMap<String, Object> queries, Continuation<? super PlaceResponse> continuation) {
        // The only entry point to editPlace. addPlace and getListPlace are the other place calls.
        return this.remoteDataSource.editPlace(queries, continuation);
    }

    @Override
    public Object getPointHistory(int currentPage, int pageSize, String type, Continuation<? super PointHistoryModels> continuation) {
        return this.remoteDataSource.getPointHistory(currentPage, pageSize, type, continuation);
    }

    @Override
    public Object topUpByWallet(HashMap<String, Object> queries, Continuation<? super PaymentIntentResponse> continuation) {
        return this.remoteDataSource.topUpByWallet(queries, continuation);
    }

    @Override
    public Object getPointInfo(Continuation<? super PointInfoResponse> continuation) {
        return this.remoteDataSource.getPointInfo(continuation);
    }

    @Override
    public Object trackNotify(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.trackNotify(queries, continuation);
    }

    @Override
    public Object changePaymentMethod(JSONObject json, Continuation<? super ChangePaymentMethodResponse> continuation) {
        return this.remoteDataSource.changePaymentMethod(json, continuation);
    }

    @Override
    public Object getPointList(Continuation<? super PointListResponse> continuation) {
        return this.remoteDataSource.getPointList(continuation);
    }

    @Override
    public String getPrimaryBaseUrl() {
        // All three base URLs come from the remote source, not the local store.
        return this.remoteDataSource.getPrimaryBaseUrl();
    }

    @Override
    public String getSecondaryBaseUrl() {
        return this.remoteDataSource.getSecondaryBaseUrl();
    }

    @Override
    public String getTertiaryBaseUrl() {
        return this.remoteDataSource.getTertiaryBaseUrl();
    }

    @Override
    public Object translate(String to, String input, String translateURL, String fleetId, String userId, Continuation<Object> continuation) {
        return this.remoteDataSource.translate(to, input, translateURL, fleetId, userId, continuation);
    }

    @Override
    public Object geoLocationRouting(HashMap<String, Object> body, Continuation<? super GeoLocationsResponse> continuation) {
        return this.remoteDataSource.geoLocationRouting(body, continuation);
    }

    @Override
    public Object getReferralHistoryNew(HashMap<String, Object> queries, Continuation<? super ReferralHistoryResponse> continuation) {
        return this.remoteDataSource.getReferralHistoryNew(queries, continuation);
    }

    @Override
    public Object unlinkToSocial(HashMap<String, Object> queries, Continuation<? super UnlinkSocialResponse> continuation) {
        return this.remoteDataSource.unlinkToSocial(queries, continuation);
    }

    @Override
    public Object getAboutSetting(HashMap<String, Object> queries, Continuation<? super AboutSettingResponse> continuation) {
        return this.remoteDataSource.getAboutSetting(queries, continuation);
    }

    @Override
    public Object getRouteDetail(String id, int number, String tripType, Continuation<? super RouteDetailResponse> continuation) {
        return this.remoteDataSource.getRouteDetail(id, number, tripType, continuation);
    }

    @Override
    public Object updateContact(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.updateContact(queries, continuation);
    }

    @Override
    public Object getAirlineFlightSchedules(JSONObject jSONObject, Continuation<? super AirlineFlightSchedulesResponse> continuation) {
        return this.remoteDataSource.getAirlineFlightSchedules(jSONObject, continuation);
    }

    @Override
    public Object getRouteDetail(String fromId, String toId, Continuation<? super RouteDetailResponse> continuation) {
        return this.remoteDataSource.getRouteDetail(fromId, toId, continuation);
    }

    @Override
    public Object updateIntercityCreditToken(JSONObject jSONObject, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.updateIntercityCreditToken(jSONObject, continuation);
    }

    @Override
    public Object getAttributes(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.getAttributes(queries, continuation);
    }

    @Override
    public Object getSOSNumberAsync(JSONObject queries, Continuation<? super SosNumberResponse> continuation) {
        return this.remoteDataSource.getSOSNumberAsync(queries, continuation);
    }

    @Override
    public Object updateDestinationDriverWebsocket(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        return this.remoteDataSource.updateDestinationDriverWebsocket(jSONObject, continuation);
    }

    @Override
    public Object getBanners(HashMap<String, Object> queries, Continuation<? super List<Banner>> continuation) {
        return this.remoteDataSource.getBanners(queries, continuation);
    }

    @Override
    public Object notifyDeviceTokenUpgrade(JSONObject jSONObject, Continuation<Object> continuation) {
        return this.remoteDataSource.notifyDeviceTokenUpgrade(jSONObject, continuation);
    }

    @Override
    public Object getBonusTopUp(HashMap<String, Object> queries, Continuation<? super BonusTopUpResponse> continuation) {
        return this.remoteDataSource.getBonusTopUp(queries, continuation);
    }

    @Override
    public Object updateDestinationDriverWebsocketExtra(JSONObject jSONObject, Continuation<? super UpdateDestinationResponse> continuation) {
        return this.remoteDataSource.updateDestinationDriverWebsocketExtra(jSONObject, continuation);
    }

    @Override
    public Object getCancelAmountWebSocket(JSONObject jSONObject, Continuation<? super CancelAmountResponse> continuation) {
        return this.remoteDataSource.getCancelAmountWebSocket(jSONObject, continuation);
    }

    @Override
    public Object uploadSuperHelperImages(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadSuperHelperImages(part, body, continuation);
    }

    @Override
    public Object getCarPrice(HashMap<String, Object> queries, Continuation<? super JsonElement> continuation) {
        return this.remoteDataSource.getCarPrice(queries, continuation);
    }

    @Override
    public Object editPaxBooking(JSONObject payload, Continuation<? super UpdateResponse> continuation) {
        return this.remoteDataSource.editPaxBooking(payload, continuation);
    }

    @Override
    public Object getChangeDesETA(HashMap<String, Object> queries, Continuation<? super EtaResponse> continuation) {
        return this.remoteDataSource.getChangeDesETA(queries, continuation);
    }

    @Override
    public Object getTicketDetailFromServer(HashMap<String, Object> queries, Continuation<? super ReceiptResponse> continuation) {
        // The only entry point to getTicketDetailFromServer.
        return this.remoteDataSource.getTicketDetailFromServer(queries, continuation);
    }

    @Override
    public Object updateKeyReferralEdited(HashMap<String, Object> queries, String server, Continuation<? super EditedCode> continuation) {
        return this.remoteDataSource.updateKeyReferralEdited(queries, server, continuation);
    }

    @Override
    public Object getClientSecret(HashMap<String, Object> queries, Continuation<? super ClientSecretResponse> continuation) {
        return this.remoteDataSource.getClientSecret(queries, continuation);
    }

    @Override
    public Object uploadDocument(MultipartBody.Part file, RequestBody passportImageMetadata, Continuation<? super DocumentUploadResponse> continuation) {
        return this.remoteDataSource.uploadDocument(file, passportImageMetadata, continuation);
    }

    @Override
    public Object getConfigRemote(String appId, Continuation<? super LocationUpdate> continuation) {
        return this.remoteDataSource.getConfigRemote(appId, continuation);
    }

    @Override
    public Object getTrackingDrv(JSONObject payload, Continuation<? super TrackingResponse> continuation) {
        return this.remoteDataSource.getTrackingDrv(payload, continuation);
    }

    @Override
    public Object editNoteBooking(JSONObject payload, Continuation<? super NoteEvent> continuation) {
        return this.remoteDataSource.editNoteBooking(payload, continuation);
    }

    @Override
    public boolean isConnected() {
        return this.remoteDataSource.isConnected();
    }

    @Override
    public Object getTransactionHistory(HashMap<String, Object> queries, Continuation<? super TransactionPage> continuation) {
        return this.remoteDataSource.getTransactionHistory(queries, continuation);
    }

    @Override
    public Object editProfile(JSONObject payload, Continuation<? super ProfileResponse> continuation) {
        return this.remoteDataSource.editProfile(payload, continuation);
    }

    @Override
    public boolean isConnecting() {
        return this.remoteDataSource.isConnecting();
    }

    @Override
    public Object getTravelerInfo(Continuation<? super CorporateInfoResult> continuation) {
        return this.remoteDataSource.getTravelerInfo(continuation);
    }

    @Override
    public Object updateShareLocation(JSONObject payload, Continuation<? super ShareLocationResponse> continuation) {
        return this.remoteDataSource.updateShareLocation(payload, continuation);
    }

    @Override
    public Object getContacts(Continuation<? super ContactsResponse> continuation) {
        return this.remoteDataSource.getContacts(continuation);
    }

    @Override
    public Object referUser(JSONObject payload, Continuation<? super UserInfoResponse> continuation) {
        return this.remoteDataSource.referUser(payload, continuation);
    }

    @Override
    public Object getSocialMedia(String mediaType, Continuation<? super SocialMediaResponse> continuation) {
        return this.remoteDataSource.getSocialMedia(mediaType, continuation);
    }

    @Override
    public Object getUserInfo(HashMap<String, Object> queries, Continuation<? super UserInfo> continuation) {
        return this.remoteDataSource.getUserInfo(queries, continuation);
    }

    @Override
    public Object getContentShareReferral(String fleetId, String promo, String amount, String code, String server, Continuation<? super SocialShareInfo> continuation) {
        return this.remoteDataSource.getContentShareReferral(fleetId, promo, amount, code, server, continuation);
    }

    @Override
    public Object getValueDefault(String fleetID, Continuation<? super DefaultValueResponse> continuation) {
        return this.remoteDataSource.getValueDefault(fleetID, continuation);
    }

    @Override
    public Object uploadDeliveryImage(MultipartBody.Part file, RequestBody description, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadDeliveryImage(file, description, continuation);
    }

    @Override
    public Object getWalletInfo(HashMap<String, Object> queries, Continuation<? super WalletInfoResponse> continuation) {
        return this.remoteDataSource.getWalletInfo(queries, continuation);
    }

    @Override
    public Object uploadImageChat(MultipartBody.Part part, RequestBody description, Continuation<? super List<String>> continuation) {
        return this.remoteDataSource.uploadImageChat(part, description, continuation);
    }

    @Override
    public Object linkToSocial(HashMap<String, Object> queries, Continuation<? super UnlinkSocialResponse> continuation) {
        return this.remoteDataSource.linkToSocial(queries, continuation);
    }

    @Override
    public Object verifyPhoneNumber(HashMap<String, Object> queries, boolean isVerify, Continuation<? super VerifyResponse> continuation) {
        return this.remoteDataSource.verifyPhoneNumber(queries, isVerify, continuation);
    }

    @Override
    public Object getPromos(Continuation<? super PromoListResponse> continuation) {
        return this.remoteDataSource.getPromos(continuation);
    }

    @Override
    public void connect(JSONObject queries, ConnectListener mListener, ConnectResponse connectResponse) {
        // This form makes no stored-server connection. registerMqtt does that before reaching the
        // same remote call.
        this.remoteDataSource.connect(queries, mListener, connectResponse);
    }

    @Override
    public Object getHomeMerchants(HashMap<String, Object> queries, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeMerchants(queries, continuation);
    }

    @Override
    public Object otherApps(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.otherApps(queries, continuation);
    }

    @Override
    public Object getInboxDetail(String contentId, Continuation<? super InboxDetailResponse> continuation) {
        return this.remoteDataSource.getInboxDetail(contentId, continuation);
    }

    @Override
    public Object payOutStandingReceipt(HashMap<String, Object> queries, Continuation<? super PayOutStandingResponse> continuation) {
        return this.remoteDataSource.payOutStandingReceipt(queries, continuation);
    }

    @Override
    public Object getInboxUnRead(HashMap<String, Object> queries, Continuation<? super InboxUnReadResponse> continuation) {
        return this.remoteDataSource.getInboxUnRead(queries, continuation);
    }

    @Override
    public Object pushLanguage(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.pushLanguage(queries, continuation);
    }

    @Override
    public Object getIntercityZoneName(String geo, Continuation<? super IntercityZone> continuation) {
        return this.remoteDataSource.getIntercityZoneName(geo, continuation);
    }

    @Override
    public Object getHomeComponent(String homeId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getHomeComponent(homeId, currencyISO, continuation);
    }

    @Override
    public Object rating(HashMap<String, Object> queries, Continuation<? super BookEvent> continuation) {
        return this.remoteDataSource.rating(queries, continuation);
    }

    @Override
    public Object loadMessage(String bookId, Continuation<? super List<ChatMessage>> continuation) {
        return this.remoteDataSource.loadMessage(bookId, continuation);
    }

    @Override
    public Object getFleetInfo(JSONObject object1, Continuation<? super DestinationEvent> continuation) {
        // The only entry point to getFleetInfo. The result is a DestinationEvent.
        return this.remoteDataSource.getFleetInfo(object1, continuation);
    }

    @Override
    public Object getLogLevel(String accessToken, Continuation<? super LogLevelResponse> continuation) {
        return this.remoteDataSource.getLogLevel(accessToken, continuation);
    }

    @Override
    public Object readInbox(JSONObject object1, Continuation<Object> continuation) {
        return this.remoteDataSource.readInbox(object1, continuation);
    }

    @Override
    public Object trackUrl(String u, Continuation<? super LinkTrackResponse> continuation) {
        return this.remoteDataSource.trackUrl(u, continuation);
    }

    @Override
    public Object getPaxGroupByAppName(Continuation<? super List<FleetInfo>> continuation) {
        return this.remoteDataSource.getPaxGroupByAppName(continuation);
    }

    @Override
    public Object logout(JSONObject object1, Continuation<Object> continuation) {
        return this.remoteDataSource.logout(object1, continuation);
    }

    @Override
    public Object fetchRq(JSONObject object1, Continuation<? super BookingEvent> continuation) {
        return this.remoteDataSource.fetchRq(object1, continuation);
    }

    @Override
    public Object getListBookings(int page, int limit, Continuation<? super List<Booking>> continuation) {
        return this.remoteDataSource.getListBookings(page, limit, continuation);
    }

    @Override
    public Object registerTraveler(HashMap<String, Object> queries, Continuation<? super CorporateInfoResult> continuation) {
        return this.remoteDataSource.registerTraveler(queries, continuation);
    }

    @Override
    public Object removeCorporateInfo(HashMap<String, Object> queries, Continuation<? super Response<Void>> continuation) {
        return this.remoteDataSource.removeCorporateInfo(queries, continuation);
    }

    @Override
    public Object checkPromotion(HashMap<String, Object> queries, Continuation<? super PromotionResponse> continuation) {
        // The HashMap overload returns a PromotionResponse. The JSONObject overload below returns
        // a PromoResponse.
        return this.remoteDataSource.checkPromotion(queries, continuation);
    }

    @Override
    public Object checkPromotion(JSONObject params, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.checkPromotion(params, continuation);
    }

    @Override
    public Object getListPlace(HashMap<String, Object> queries, Continuation<? super PlaceResponse> continuation) {
        // The only entry point to getListPlace.
        return this.remoteDataSource.getListPlace(queries, continuation);
    }

    @Override
    public Object addPlace(HashMap<String, Object> queries, Continuation<? super PlaceResponse> continuation) {
        return this.remoteDataSource.addPlace(queries, continuation);
    }

    @Override
    public Object deletePlace(String id, Continuation<? super Unit> continuation) {
        // The suspending result is Unit, so the caller gets no data back.
        return this.remoteDataSource.deletePlace(id, continuation);
    }

    @Override
    public Object getListCardAsync(JSONObject queries, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.getListCardAsync(queries, continuation);
    }

    @Override
    public Object addContact(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.addContact(queries, continuation);
    }

    @Override
    public Object getEmergencyContact(Continuation<? super ArrayList<EmergencyContact>> continuation) {
        // The only entry point to getEmergencyContact.
        return this.remoteDataSource.getEmergencyContact(continuation);
    }

    @Override
    public Object removeContact(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.removeContact(queries, continuation);
    }

    @Override
    public Object redeemPoint(HashMap<String, Object> queries, Continuation<? super PromoResponse> continuation) {
        return this.remoteDataSource.redeemPoint(queries, continuation);
    }

    @Override
    public Object remindRatingBooking(Continuation<? super BookEvent> continuation) {
        return this.remoteDataSource.remindRatingBooking(continuation);
    }

    @Override
    public void refreshToken(HashMap<String, Object> queries) {
        // Same refreshToken call as pushQueries, without its null check.
        this.remoteDataSource.refreshToken(queries);
    }

    @Override
    public Object requestVehicleNearAsync(JSONObject json, boolean priv, Continuation<? super VehicleNearResponse> continuation) {
        // The only entry point to requestVehicleNearAsync. The boolean is passed on as priv.
        return this.remoteDataSource.requestVehicleNearAsync(json, priv, continuation);
    }

    @Override
    public Object getMerchants(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.getMerchants(queries, continuation);
    }

    @Override
    public Object getMenu(String id, String currencyISO, Continuation<? super MenuResponse> continuation) {
        return this.remoteDataSource.getMenu(id, currencyISO, continuation);
    }

    @Override
    public Object getMenuFeed(String menuId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getMenuFeed(menuId, currencyISO, continuation);
    }

    @Override
    public Object getMerchantDetail(Object merchantId, String currencyISO, Continuation<? super HashMap<String, Object>> continuation) {
        return this.remoteDataSource.getMerchantDetail(merchantId, currencyISO, continuation);
    }

    @Override
    public Object checkBookStatus(HashMap<String, Object> queries, Continuation<? super BookStatusResponse> continuation) {
        return this.remoteDataSource.checkBookStatus(queries, continuation);
    }

    @Override
    public Object sendSms(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.sendSms(queries, continuation);
    }

    @Override
    public Object skipRate(HashMap<String, Object> queries, Continuation<Object> continuation) {
        return this.remoteDataSource.skipRate(queries, continuation);
    }

    @Override
    public Object skipReferral(Continuation<? super Referral> continuation) {
        return this.remoteDataSource.skipReferral(continuation);
    }

    @Override
    public Object setCardDefault(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.setCardDefault(body, continuation);
    }

    @Override
    public Object createCreditToken(JSONObject body, Continuation<? super ApiResponse> continuation) {
        return this.remoteDataSource.createCreditToken(body, continuation);
    }

    @Override
    public Object fetchTokenMap(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.fetchTokenMap(body, continuation);
    }

    @Override
    public Object fetchF4Info(JSONObject body, Continuation<Object> continuation) {
        return this.remoteDataSource.fetchF4Info(body, continuation);
    }

    @Override
    public Object registerMqttPassenger(JSONObject body, Continuation<? super ConnectResponse> continuation) {
        return this.remoteDataSource.registerMqttPassenger(body, continuation);
    }

    // The local store as the notification handler sees it (AppDataSource).

    @Override
    public void saveBook(Booking book) {
        // Same saveBook call as setBook and deleteBookEntry.
        this.localDataSource.saveBook(book);
    }

    @Override
    public boolean updateBook(Booking book) {
        // Returns the store's updateBook boolean as it comes.
        return this.localDataSource.updateBook(book);
    }

    @Override
    public boolean updateBookStatus(String bookId, int status) {
        // Returns the store's boolean. The four-argument updateBookStatus returns nothing.
        return this.localDataSource.updateBookStatus(bookId, status);
    }

    @Override
    public void updateStoppedDispatch(String bookId, boolean stopped) {
        // None of these dispatch setters checks bookId for null.
        this.localDataSource.updateStoppedDispatch(bookId, stopped);
    }

    @Override
    public void updateMarketplace(String bookId, boolean marketplace) {
        this.localDataSource.updateMarketplace(bookId, marketplace);
    }

    @Override
    public void updateDispatchTimeout(String bookId, boolean timeout) {
        this.localDataSource.updateDispatchTimeout(bookId, timeout);
    }

    @Override
    public void updateReceipt(BookingReceipt receipt) {
        // No null check here, unlike saveReceipt.
        this.localDataSource.updateReceipt(receipt);
    }

    @Override
    public void setHasUnreadInbox(boolean unread) {
        this.localDataSource.setHasUnreadInbox(unread);
    }

    @Override
    public void setHasExcessAmount(boolean excess) {
        this.localDataSource.setHasExcessAmount(excess);
    }

    @Override
    public boolean needsCleanup() {
        // needsCleanup and cleanup are separate store calls, and this class never calls one from
        // the other.
        return this.localDataSource.needsCleanup();
    }

    @Override
    public void cleanup() {
        this.localDataSource.cleanup();
    }

    // A page of the stored bookings (the view models' getBookList(offset, limit)).
    public List<Booking> getBookList(int offset, int limit) {
        // offset and limit go to getBookPage unchanged, the same store call as getBookPage.
        return this.localDataSource.getBookPage(offset, limit);
    }

    // The view models' names for these calls.

    public Object deleteCards(JSONObject params, Continuation<? super DeleteResponse> continuation) {
        // Same deleteCreditToken call as getPickups.
        return this.remoteDataSource.deleteCreditToken(params, continuation);
    }

    public Object updateCreditToken(JSONObject jSONObject, Continuation<? super ApiResponse> continuation) {
        // Same updateIntercityCreditToken call as fetchInvoiceData.
        return this.remoteDataSource.updateIntercityCreditToken(jSONObject, continuation);
    }

    public PopUpModel getCustomMessage(String key) {
        // The key reaches getCustomMessage without a check.
        return this.localDataSource.getCustomMessage(key);
    }

    public boolean is24HourFormat() {
        return this.localDataSource.is24HourFormat();
    }

    public boolean isShareLocationEnabled() {
        return this.localDataSource.isShareLocation();
    }

    @Override
    public String getLanguage() {
        return this.localDataSource.getLanguage();
    }

    // The call settings of the fleet (voipSetting).
    public FleetInfo3.TripSettings getBookingStatus() {
        return this.localDataSource.getDisplayLocation();
    }

    public boolean isDebugEnabled() {
        return this.localDataSource.isDebugMode();
    }

    public boolean isPaymentReady() {
        return this.localDataSource.hasActiveCreditPaymentMethod();
    }

    public boolean isCardValid() {
        // Always passes false to hasDefaultCard, so the caller cannot choose the flag.
        return this.localDataSource.hasDefaultCard(false);
    }

    public String getBookTitle() {
        return this.localDataSource.getBookDescription();
    }

    public String getLastMessage() {
        return this.localDataSource.getLastMessageId();
    }

    public Integer getPendingCount() {
        // The boxed Integer lets the store return null, and unboxing it without a check throws.
        return this.localDataSource.getPendingCount();
    }

    public boolean isOnline() {
        return this.localDataSource.isOnline();
    }

    // The fleet's stored menu APIs (food, mart), which a menu screen falls back to.
    public FleetInfo2.MenuApi getMenuSettings() {
        // Reads the store's getMenuApi. No remote call is made.
        return this.localDataSource.getMenuApi();
    }
}
