/*
 * Gives the rest of the app one place to read and write its stored state. The state lives in an
 * encrypted SQLite database opened through SqlCipherHelper and in a private SharedPreferences
 * file. On construction it copies data out of two older unencrypted database files, if they still
 * exist, and then deletes those files. Most methods fetch the database through getWritableDatabase
 * and pass it to a DAO singleton (UserCardDao, BookQueries, FleetInfoStore, DeviceStore,
 * TripStateDao, AddressDao or ReceiptDao), so the SQL lives there and this class only routes
 * calls. Values kept only on the device, such as one-shot hints, per-user and per-booking flags
 * and region settings, go to the preferences instead, several keyed by the current user id or a
 * booking id. Many public methods are second names that call straight through to another method,
 * so changing the underlying method changes every alias with it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.login.LoginManager;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Injected as one shared instance, so every caller works with the same helper and preference file
 * opened in the constructor. The class keeps no cached values of its own: each getter goes back to
 * the database or preferences, so it sees the latest write made through any method here.
 */
@Singleton
public final class AppDataRepository implements AppDataSource {

    /**
     * Owns the encrypted connection. getWritableDatabase asks it for the database on every call,
     * and logout closes it through closeDatabase once its last write is done.
     */
    public final SqlCipherHelper databaseHelper;
    /**
     * Opened in private mode. It holds the one-shot hint flags, the per-user wallet and tooltip
     * flags, the per-booking face-mask and dispatch-timeout flags, the JSON copy of the fleet info
     * written by saveFleetInfoAndUser, the five region values, and the Gson JSON values read
     * through readPreference.
     */
    public final SharedPreferences preferences;
    /**
     * Kept for hasGpsPermission, which passes it to the permission check. The constructor itself
     * uses its parameter directly.
     */
    private final Context context;

    /**
     * The helper and preferences are assigned before the migration blocks because those blocks
     * write through getWritableDatabase, which reads databaseHelper. Each migration deletes its
     * old file after copying, so the exists() checks are false on later starts and construction
     * then only opens the stores.
     */
    @Inject
    public AppDataRepository(Context context) {
        // Two null checks run on the same argument: the Kotlin one names the parameter, and the
        // Guava one carries its own message. Either one stops construction before any store is
        // opened.
        Intrinsics.checkNotNullParameter(context, "context");
        Preconditions.checkNotNull(context, "mContext cannot be null", new Object[0]);
        this.context = context;
        SqlCipherHelper sqlCipherHelperD = new SqlCipherHelper(context);
        this.databaseHelper = sqlCipherHelperD;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app. The same name
        // always gives the same preference file, so values written here survive restarts.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cabline", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026p\", Context.MODE_PRIVATE)");
        this.preferences = sharedPreferences;
        // Move the user kept in the legacy database into the current one, then drop the legacy file
        if (context.getDatabasePath("Cabline.db").exists()) {
            // The old helper opens the file without encryption. If getUserInfoUnencrypted gives
            // null, nothing is saved, but the file is still deleted below, so this copy is
            // attempted only once either way.
            OldUserDatabaseHelper oldUserDatabaseHelper = new OldUserDatabaseHelper(context);
            UserInfo userInfo = UserCardDao.INSTANCE.getUserInfoUnencrypted(oldUserDatabaseHelper.getWritableDatabase());
            if (userInfo != null) {
                // This is the same full save that saveUserInfo and saveFleetInfoAndUser make, so
                // the migrated user goes into the encrypted database through the normal path.
                UserCardDao.INSTANCE.saveFullUserInfo(getWritableDatabase(), userInfo);
            }
            // The old helper is closed before deleteDatabase so its connection is released before
            // the file is removed.
            oldUserDatabaseHelper.close();
            context.deleteDatabase("Cabline.db");
        }
        // Same for the data kept in the legacy device database
        if (context.getDatabasePath("device.db").exists()) {
            SQLiteOpenHelper oldDeviceDatabaseHelper = new OldDeviceDatabaseHelper(context);
            OldDeviceDatabaseHelper.Companion deviceDataReader = OldDeviceDatabaseHelper.Companion;
            // The Kotlin check stops construction at once if getReadableDatabase gives null,
            // rather than passing null into readDeviceData.
            SQLiteDatabase readableDatabase = oldDeviceDatabaseHelper.getReadableDatabase();
            Intrinsics.checkNotNullExpressionValue(readableDatabase, "mOldDeviceDB.readableDatabase");
            String fleetCode = deviceDataReader.readDeviceData(readableDatabase);
            // The fleet code read from the old file is written into the encrypted database before
            // that file is closed and deleted, in the same order as the user migration above.
            DeviceStore.instance.saveFleetCode(getWritableDatabase(), fleetCode);
            oldDeviceDatabaseHelper.close();
            context.deleteDatabase("device.db");
        }
    }

    public void setFleetLevel(int level) {
        TripStateDao.INSTANCE.setFleetLevel(getWritableDatabase(), level);
    }

    /**
     * Reads the store's face-mask authorisation setting. setRideSettings writes it with
     * setFaceMaskAuth, and getSettings is another name for this read.
     */
    public FleetInfo3.FaceMaskAuth getRideSettings() {
        return FleetInfoStore.instance.getFaceMaskAuth(getWritableDatabase());
    }

    public FleetResponse.Hydra getHydraConfig() {
        return DeviceStore.instance.getHydraConfig(getWritableDatabase());
    }

    public boolean isCorporateApproved() {
        return UserCardDao.INSTANCE.isCorporateApproved(getWritableDatabase());
    }

    public void setDeviceId(String deviceId) {
        UserCardDao.INSTANCE.setDeviceToken(getWritableDatabase(), deviceId);
    }

    /**
     * Passes the whole list to BookQueries in one call. saveBook below stores a single booking
     * through AddressDao instead, and addBook stores one through BookQueries.
     */
    public void saveBooks(List<Booking> books) {
        Intrinsics.checkNotNullParameter(books, "books");
        BookQueries.INSTANCE.saveBooks(getWritableDatabase(), books);
    }

    public String getLastBookId() {
        return BookQueries.INSTANCE.getLastBookId(getWritableDatabase());
    }

    public PaymentMethod getPaymentMethodByType(String pType) {
        Intrinsics.checkNotNullParameter(pType, "pType");
        return FleetInfoStore.instance.getPaymentMethodByType(getWritableDatabase(), pType);
    }

    public boolean isCarRating() {
        return FleetInfoStore.instance.isCarRating(getWritableDatabase());
    }

    public void setLanguage(String language) {
        Intrinsics.checkNotNullParameter(language, "language");
        UserCardDao.INSTANCE.setLanguage(getWritableDatabase(), language);
    }

    /**
     * Stores the response with saveCardModelList. getPaymentResponse and getUserModel read it back
     * with getModelListCard, and saveUserModel calls this method.
     */
    public void savePaymentResponse(ApiResponse model) {
        Intrinsics.checkNotNullParameter(model, "model");
        UserCardDao.INSTANCE.saveCardModelList(getWritableDatabase(), model);
    }

    public String getCurrencyIso() {
        return FleetInfoStore.instance.getCurrencyIso(getWritableDatabase());
    }

    /**
     * Returns the array DeviceStore builds, which saveCountryPhone fills through
     * savePhoneAndCountry. getSavedFleetCodes returns this same array.
     */
    public String[] getPhoneAndCountry() {
        return DeviceStore.instance.getPhoneAndCountry(getWritableDatabase());
    }

    public boolean isDispatchImmediate() {
        return UserCardDao.INSTANCE.isDispatchImmediate(getWritableDatabase());
    }

    /**
     * Takes a boxed Integer, so a null mode reaches the DAO unchanged. getLocationMode reads the
     * value back as a primitive int.
     */
    public void setLocationMode(Integer mode) {
        UserCardDao.INSTANCE.setLocationMode(getWritableDatabase(), mode);
    }

    /**
     * Stored with saveMapToken and read back by getMapToken. saveImageUrl writes a map token
     * through a different DeviceStore call, saveMapImageAndToken.
     */
    public void saveTokenMapProvider(String tokenMapProvider) {
        Intrinsics.checkNotNullParameter(tokenMapProvider, "tokenMapProvider");
        DeviceStore.instance.saveMapToken(getWritableDatabase(), tokenMapProvider);
    }

    /**
     * Reads the number saveMobileNumber writes through saveSosNumber. clearCache clears it again
     * with clearSosNumber.
     */
    public String getSosNumber() {
        return DeviceStore.instance.getSosNumber(getWritableDatabase());
    }

    public FleetInfo3.RatingSetting getRatingSetting() {
        return FleetInfoStore.instance.getRatingSetting(getWritableDatabase());
    }

    public boolean isDebugMode() {
        return TripStateDao.INSTANCE.isDebugMode(getWritableDatabase());
    }

    /**
     * setMessageStatus and updateMessageStatus are separate BookQueries calls with the same
     * arguments, so they can write different things.
     */
    public void setMessageStatus(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        BookQueries.INSTANCE.setMessageStatus(getWritableDatabase(), messagesId, status);
    }

    /**
     * updateMessage rewrites a stored message for a booking, while addMessage and saveMessage
     * insert one. Both paths need a non-null model and bookId.
     */
    public void updateMessage(ChatMessage model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.updateMessage(getWritableDatabase(), model, bookId);
    }

    public String getFleetName() {
        return FleetInfoStore.instance.getFleetName(getWritableDatabase());
    }

    public UserInfo.PointConfig getPointConfig() {
        return UserCardDao.INSTANCE.getPointConfig(getWritableDatabase());
    }

    public boolean isSosPassengerEnabled() {
        return FleetInfoStore.instance.isSosPassengerEnabled(getWritableDatabase());
    }

    public void updateBookNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        BookQueries.INSTANCE.updateBookNote(getWritableDatabase(), bookId, note);
    }

    public void saveMessages(List<ChatMessage> messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        BookQueries.INSTANCE.saveMessages(getWritableDatabase(), messages);
    }

    public String getPhone() {
        return FleetInfoStore.instance.getPhone(getWritableDatabase());
    }

    public List<Location2> getAddresses() {
        return AddressDao.INSTANCE.getAddresses(getWritableDatabase());
    }

    /**
     * This is the one signed-in test the class has. isGuest negates it, and isLoggedIn,
     * isSignedIn, isSyncRequired and isAutoRenew all return it unchanged.
     */
    public boolean hasUserId() {
        return UserCardDao.INSTANCE.hasUserId(getWritableDatabase());
    }

    /**
     * Goes through UserCardDao.saveUserInfo, while saveUserInfo below goes through
     * saveFullUserInfo. These are different DAO calls, so choose the method whose write covers the
     * fields being changed.
     */
    public void updateUserInfo(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        UserCardDao.INSTANCE.saveUserInfo(getWritableDatabase(), userInfo);
    }

    public void saveId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        DeviceStore.instance.saveId(getWritableDatabase(), id);
    }

    /**
     * Takes the same fleet code and server pair that saveFleetResponse stores with, so a read and
     * its matching write must pass the same two strings.
     */
    public FleetResponse getFleetResponse(String fleetCode, String server) {
        Intrinsics.checkNotNullParameter(fleetCode, "fleetCode");
        Intrinsics.checkNotNullParameter(server, "server");
        return DeviceStore.instance.getFleetResponse(getWritableDatabase(), fleetCode, server);
    }

    public String getReferralDomain() {
        return FleetInfoStore.instance.getReferralDomain(getWritableDatabase());
    }

    public boolean isForceCustomerToUseLiveLocation() {
        return FleetInfoStore.instance.isForceCustomerToUseLiveLocation(getWritableDatabase());
    }

    /**
     * Only bookId is checked, so cities and corporateId may be null and are passed unchanged. The
     * two-argument overload further down uses another BookQueries call and returns its boolean.
     */
    public void updateBookStatus(String bookId, int status, String cities, String corporateId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.updateBookStatus(getWritableDatabase(), bookId, status, cities, corporateId);
    }

    /**
     * Uses the full save, the same one the constructor's migration and saveFleetInfoAndUser use.
     */
    public void saveUserInfo(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        UserCardDao.INSTANCE.saveFullUserInfo(getWritableDatabase(), userInfo);
    }

    public String getFleetToken() {
        return FleetInfoStore.instance.getFleetToken(getWritableDatabase());
    }

    public FleetInfo3.SosSetting getSosSetting() {
        return FleetInfoStore.instance.getSosSetting(getWritableDatabase());
    }

    public boolean isGenderRequireInPaxApp() {
        return FleetInfoStore.instance.isGenderRequireInPaxApp(getWritableDatabase());
    }

    /**
     * avatarUrl is not null-checked, so a null reaches updateAvatar unchanged.
     */
    public void saveAvatarUrl(String avatarUrl) {
        UserCardDao.INSTANCE.updateAvatar(getWritableDatabase(), avatarUrl);
    }

    /**
     * Both values are required non-null. They are read back together as the array from
     * getPhoneAndCountry.
     */
    public void saveCountryPhone(String phoneNumber, String country) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        DeviceStore.instance.savePhoneAndCountry(getWritableDatabase(), phoneNumber, country);
    }

    public String getTimezone() {
        return FleetInfoStore.instance.getTimezone(getWritableDatabase());
    }

    public Referral getReferral() {
        return FleetInfoStore.instance.getReferralInfoModel(getWritableDatabase());
    }

    public boolean isDispatch3rd() {
        return FleetInfoStore.instance.isDispatch3rd(getWritableDatabase());
    }

    /**
     * Writes with storeReferralInfoModel, while saveReferral and setReferralCode write with
     * setReferralInfoModel. getReferral reads through getReferralInfoModel.
     */
    public void setReferral(Referral referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        FleetInfoStore.instance.storeReferralInfoModel(getWritableDatabase(), referral);
    }

    /**
     * Comment and id must be non-null, while rating and status are plain ints. logout and resetAll
     * remove the stored rating with clearRating, and getRatingInfo reads it back as an array.
     */
    public void saveRating(int rating, int status, String comment, String ratingID) {
        Intrinsics.checkNotNullParameter(comment, "comment");
        Intrinsics.checkNotNullParameter(ratingID, "ratingID");
        DeviceStore.instance.saveRating(getWritableDatabase(), rating, status, comment, ratingID);
    }

    public String[] getGoogleKeys() {
        return FleetInfoStore.instance.getGoogleKeys(getWritableDatabase());
    }

    public ReferralResponse getReferralResponse() {
        return FleetInfoStore.instance.getReferralModel(getWritableDatabase());
    }

    public boolean isPaxAppDriverLocation() {
        return FleetInfoStore.instance.isPaxAppDriverLocation(getWritableDatabase());
    }

    /**
     * Stores a ReferralResponse with storeReferralModel, while saveReferralResponse uses
     * setReferralModel. getReferralResponse and getRideResponse read back through
     * getReferralModel.
     */
    public void setRideResponse(ReferralResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        FleetInfoStore.instance.storeReferralModel(getWritableDatabase(), response);
    }

    /**
     * A single booking is saved through AddressDao, not BookQueries. Code that expects the booking
     * to appear in BookQueries lookups should go through addBook instead.
     */
    public void saveBook(Booking book) {
        Intrinsics.checkNotNullParameter(book, "book");
        AddressDao.INSTANCE.saveBook(getWritableDatabase(), book);
    }

    public FleetInfo3.FareSetting getFareSetting() {
        return FleetInfoStore.instance.getFareSetting(getWritableDatabase());
    }

    public boolean isRemindPaxToRate() {
        return FleetInfoStore.instance.isRemindPaxToRate(getWritableDatabase());
    }

    public boolean isSwitchMapProvider() {
        return FleetInfoStore.instance.isSwitchMapProvider(getWritableDatabase());
    }

    /**
     * Writes through saveShareLocation, the call logout and resetAll use with false.
     * isShareLocation, isNotificationsOn, isReceiptEnabled and isLocationShared all read through
     * DeviceStore.isShareLocation.
     */
    public void setNotificationsEnabled(boolean enabled) {
        DeviceStore.instance.saveShareLocation(getWritableDatabase(), enabled);
    }

    /**
     * Sets the preference flag that consumeRemindNewFleet reads once and then clears.
     */
    public void setRemindNewFleet(boolean remind) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("remindNewFleet", remind);
        editor.apply();
    }

    public boolean isPromoOnly() {
        return FleetInfoStore.instance.isPromoOnly(getWritableDatabase());
    }

    public boolean isSimpleMenu() {
        return FleetInfoStore.instance.isSimpleMenu(getWritableDatabase());
    }

    public boolean isOneActiveOnDemandBooking() {
        return FleetInfoStore.instance.isOneActiveOnDemandBooking(getWritableDatabase());
    }

    public void setBookFlag(String bookId, boolean flag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookFlag(getWritableDatabase(), bookId, flag);
    }

    public void saveTripState(TripState tripState) {
        TripStateDao.INSTANCE.saveTripState(getWritableDatabase(), tripState);
    }

    public boolean isHideFareOnPaxAppForAllCorporateBookings() {
        return FleetInfoStore.instance.isHideFareOnPaxAppForAllCorporateBookings(getWritableDatabase());
    }

    public Double getWalletBalance() {
        return FleetInfoStore.instance.getWalletBalance(getWritableDatabase());
    }

    /**
     * A one-shot read that defaults to false when the key is absent. For example, after
     * setRemindNewFleet(true) the first call returns true and writes false, so the second call
     * returns false until the flag is set again. The reset is written with apply, so it is saved
     * asynchronously but is visible to the next read in this process.
     */
    public boolean consumeRemindNewFleet() {
        boolean z = this.preferences.getBoolean("remindNewFleet", false);
        if (z) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putBoolean("remindNewFleet", false);
            editor.apply();
        }
        return z;
    }

    public void setSessionToken(String sessionToken) {
        UserCardDao.INSTANCE.setSessionToken(getWritableDatabase(), sessionToken);
    }

    /**
     * The number goes to the SOS slot through saveSosNumber, and getSosNumber returns it.
     */
    public void saveMobileNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        DeviceStore.instance.saveSosNumber(getWritableDatabase(), number);
    }

    public String getCountryCode() {
        return UserCardDao.INSTANCE.getCountryCode(getWritableDatabase());
    }

    public boolean isTipActive() {
        return FleetInfoStore.instance.isTipActive(getWritableDatabase());
    }

    public boolean isCompulsoryNationalIcDocumentInPaxApp() {
        return FleetInfoStore.instance.isCompulsoryNationalIcDocumentInPaxApp(getWritableDatabase());
    }

    public void setBookLocation(String bookId, Location2 location) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookLocation(getWritableDatabase(), bookId, location);
    }

    public void saveCredentials(String refreshToken, String accessToken, String sessionId, String gatewayId, String deviceId) {
        DeviceStore.instance.saveServerUrls(getWritableDatabase(), refreshToken, accessToken, sessionId, deviceId);
    }

    public FleetInfo3.DriverInfo getGeneralSetting() {
        return FleetInfoStore.instance.getGeneralSetting(getWritableDatabase());
    }

    public boolean isRegAsCorpTraveler() {
        return FleetInfoStore.instance.isRegAsCorpTraveler(getWritableDatabase());
    }

    public boolean isAllowPassengerToUploadDocument() {
        return FleetInfoStore.instance.isAllowPassengerToUploadDocument(getWritableDatabase());
    }

    /**
     * The status is stored with setTips and read back as an int by getPasswordFlag through
     * getTips.
     */
    public void setPageIndex(int status) {
        UserCardDao.INSTANCE.setTips(getWritableDatabase(), status);
    }

    /**
     * All eight strings are null-checked before DeviceStore is called, so one null throws and
     * leaves the stored settings untouched. getStoredFleets, getServerList and getAllowedTypes
     * read the settings back as an array, and getBaseUrl takes its first element.
     */
    public void saveServerConfig(String newServer, String serverName, String fleetId, String newServerLocation, String clientID,
            String clientSecret, String report, String server_menu) {
        Intrinsics.checkNotNullParameter(newServer, "newServer");
        Intrinsics.checkNotNullParameter(serverName, "serverName");
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        Intrinsics.checkNotNullParameter(newServerLocation, "newServerLocation");
        Intrinsics.checkNotNullParameter(clientID, "clientID");
        Intrinsics.checkNotNullParameter(clientSecret, "clientSecret");
        Intrinsics.checkNotNullParameter(report, "report");
        Intrinsics.checkNotNullParameter(server_menu, "server_menu");
        DeviceStore.instance.saveServerSettings(getWritableDatabase(), newServer, serverName, fleetId, newServerLocation, clientID, clientSecret, report, server_menu);
    }

    public String[] getStoredFleets() {
        return DeviceStore.instance.getServerConfig(getWritableDatabase());
    }

    public boolean hasActiveCreditPaymentMethod() {
        return FleetInfoStore.instance.hasActiveCreditPaymentMethod(getWritableDatabase());
    }

    /**
     * The key is the prefix followed by the user id. For user id 42 it is saveSelectWallet42, and
     * a null id is appended as the text null, so all signed-out use shares one key. The default is
     * true until setWalletSelected writes under the same key.
     */
    public boolean shouldSelectWallet() {
        String sUserId = UserCardDao.INSTANCE.getUserId(getWritableDatabase());
        return this.preferences.getBoolean(Intrinsics.stringPlus("saveSelectWallet", sUserId), true);
    }

    public void setBookProgress(String bookId, int progress) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookProgress(getWritableDatabase(), bookId, progress);
    }

    /**
     * Saves a full sign-in result: fleet settings first, then the referral if present, then the
     * user, then the addresses. Every step reuses the same UserInfo.
     */
    public void saveFleetInfoAndUser(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        FleetInfo3 it = userInfo.getFleetInfo();
        // Throws if the user carries no fleet info, before anything is written, so a partial save
        // cannot happen from this step.
        Intrinsics.checkNotNull(it);
        // Google keys, passenger referral and translation come on the user, not on the fleet
        // object. Copying them in before the save puts them into both the fleet row and the JSON
        // copy below.
        it.setGoogleKey(userInfo.getGoogleKeys());
        it.setPaxReferral(userInfo.getPaxReferral());
        it.setTranslation(userInfo.getTranslation());
        FleetInfoStore.instance.saveFleetInfo(getWritableDatabase(), it);
        // Keeps a JSON copy of the same fleet object in the preferences. getUserInfo reads it back
        // to reattach fleet info to the stored user. A new Gson is built for each call.
        this.preferences.edit().putString("fleetInfo", new com.google.gson.Gson().toJson(it)).apply();
        EditedCode referralInfo = userInfo.getReferralInfo();
        // When the user has no referral info, the one stored earlier stays as it was rather than
        // being cleared.
        if (referralInfo != null) {
            FleetInfoStore.instance.setUserReferralModel(getWritableDatabase(), referralInfo);
        }
        UserCardDao.INSTANCE.saveFullUserInfo(getWritableDatabase(), userInfo);
        // Home address and frequent addresses are written together in one AddressDao call after
        // the user row.
        AddressDao.INSTANCE.saveAddresses(getWritableDatabase(), userInfo.getHomeAddressModel(), userInfo.getFrequentAddress());
    }

    public String getWaitingForProcessLabel() {
        return FleetInfoStore.instance.getWaitingForProcessLabel(getWritableDatabase());
    }

    public TripState getTripState() {
        return TripStateDao.INSTANCE.getTripState(getWritableDatabase());
    }

    public boolean isShareLocation() {
        return DeviceStore.instance.isShareLocation(getWritableDatabase());
    }

    public void updateMessageStatus(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        BookQueries.INSTANCE.updateMessageStatus(getWritableDatabase(), messagesId, status);
    }

    public void setUserReferral(EditedCode model) {
        Intrinsics.checkNotNullParameter(model, "model");
        FleetInfoStore.instance.setUserReferralModel(getWritableDatabase(), model);
    }

    public int getGoogleAddress() {
        return FleetInfoStore.instance.getGoogleAddress(getWritableDatabase());
    }

    public String getGlobalZoneDisplayName() {
        return FleetInfoStore.instance.getGlobalZoneDisplayName(getWritableDatabase());
    }

    public boolean isRemindRateApp() {
        return FleetInfoStore.instance.isRemindRateApp(getWritableDatabase());
    }

    public void setTranslatedMessage(String messagesId, TranslatedMessage translatedMessage) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        Intrinsics.checkNotNullParameter(translatedMessage, "translatedMessage");
        BookQueries.INSTANCE.setTranslatedMessage(getWritableDatabase(), messagesId, translatedMessage);
    }

    /**
     * The isActive flag goes straight to getDefaultCard. defaultCard passes false, and
     * hasDefaultCard asks the same question with whichever flag it is given.
     */
    public PaymentCard2 getCreditCard(boolean isActive) {
        return UserCardDao.INSTANCE.getDefaultCard(getWritableDatabase(), isActive);
    }

    public FleetInfo3.EventSetting getEventSetting() {
        return FleetInfoStore.instance.getEventSetting(getWritableDatabase());
    }

    public String[] getWebsiteAndLogo() {
        return FleetInfoStore.instance.getWebsiteAndLogo(getWritableDatabase());
    }

    public String getMapToken() {
        return DeviceStore.instance.getMapToken(getWritableDatabase());
    }

    public boolean isSuperApp() {
        return FleetInfoStore.instance.isSuperApp(getWritableDatabase());
    }

    public void setReferralInfo(EditedCode referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        FleetInfoStore.instance.storeUserReferralModel(getWritableDatabase(), referral);
    }

    public void clearBooks() {
        BookQueries.INSTANCE.clearBooks(getWritableDatabase());
    }

    public boolean isShowTrackLink() {
        return FleetInfoStore.instance.isShowTrackLink(getWritableDatabase());
    }

    public String getServerName() {
        return DeviceStore.instance.getServerName(getWritableDatabase());
    }

    public boolean isAutoTranslation() {
        return FleetInfoStore.instance.isAutoTranslation(getWritableDatabase());
    }

    public void clearMessages() {
        BookQueries.INSTANCE.clearMessages(getWritableDatabase());
    }

    public String getLastMessageId() {
        return BookQueries.INSTANCE.getLastMessageId(getWritableDatabase());
    }

    public String getReportUrl() {
        return DeviceStore.instance.getReportUrl(getWritableDatabase());
    }

    public boolean isPromoForVerifiedPax() {
        return FleetInfoStore.instance.isPromoForVerifiedPax(getWritableDatabase());
    }

    public void clearBookCache() {
        BookQueries.INSTANCE.clearBookCache(getWritableDatabase());
    }

    public boolean hasBooks() {
        return BookQueries.INSTANCE.hasBooks(getWritableDatabase());
    }

    public String getMenuApiUrl() {
        return DeviceStore.instance.getMenuApiUrl(getWritableDatabase());
    }

    public boolean isAdvanceInfoCorp() {
        return FleetInfoStore.instance.isAdvanceInfoCorp(getWritableDatabase());
    }

    public void clearMessageCache() {
        BookQueries.INSTANCE.clearMessageCache(getWritableDatabase());
    }

    public String getLastMessageTime() {
        return BookQueries.INSTANCE.getLastMessageTime(getWritableDatabase());
    }

    public List<AppShortcut> getShortcuts() {
        return FleetInfoStore.instance.getAppShortcuts(getWritableDatabase());
    }

    /**
     * Uses the same per-user key scheme as shouldSelectWallet: the isShowToolTip prefix plus the
     * user id, defaulting to true. hideToolTip writes false under that key, and this method never
     * changes it.
     */
    public boolean shouldShowToolTip() {
        String sUserId = UserCardDao.INSTANCE.getUserId(getWritableDatabase());
        return this.preferences.getBoolean(Intrinsics.stringPlus("isShowToolTip", sUserId), true);
    }

    /**
     * The first three DeviceStore writes match resetAll's. The user data and the addition are then
     * cleared, all while the database is still open. Only after the last write is the database
     * closed, followed by the analytics tracker reset and the Facebook login SDK logout.
     */
    public void logout(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        DeviceStore.instance.clearRating(getWritableDatabase());
        DeviceStore.instance.clearCurrencyTopup(getWritableDatabase());
        DeviceStore.instance.saveShareLocation(getWritableDatabase(), false);
        // the signed-in user (its cards, and the token its requests carry) is forgotten: the next start asks to sign in again
        clearUserData();
        DeviceStore.instance.saveAddition(getWritableDatabase(), null);
        // Any method called after logout goes through databaseHelper.getDatabase again via
        // getWritableDatabase, so closing here comes last among the database steps.
        this.databaseHelper.closeDatabase();
        AnalyticsTracker.INSTANCE.reset();
        LoginManager.getInstance().logOut();
    }

    public boolean isMultiGateway() {
        return FleetInfoStore.instance.isMultiGateway(getWritableDatabase());
    }

    /**
     * A one-shot hint per user, keyed like shouldSelectWallet with the user id appended. The first
     * call for a user returns true and stores false, so every later call for that user returns
     * false.
     */
    public boolean shouldShowAdjustFareToolTip() {
        String string = Intrinsics.stringPlus("showAdjustFareToolTip", UserCardDao.INSTANCE.getUserId(getWritableDatabase()));
        boolean z = this.preferences.getBoolean(string, true);
        if (z) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putBoolean(string, false);
            editor.apply();
        }
        return z;
    }

    public boolean isRequiredDestinationDisabled() {
        return FleetInfoStore.instance.isRequiredDestinationDisabled(getWritableDatabase());
    }

    public void clearTripState() {
        TripStateDao.INSTANCE.clearTripState(getWritableDatabase());
    }

    public FleetResponse.ServerInfo getServerInfo() {
        return DeviceStore.instance.getServerInfo(getWritableDatabase());
    }

    public boolean isAllowPaxCreateBookingEstimateGtBalance() {
        return FleetInfoStore.instance.isAllowPaxCreateBookingEstimateGtBalance(getWritableDatabase());
    }

    public boolean isIntercityShowRequestTabOnDriverApp() {
        return FleetInfoStore.instance.isIntercityShowRequestTabOnDriverApp(getWritableDatabase());
    }

    public void saveCreditCard(PaymentCard2 creditCard, String activeToken) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        // The card's row is rewritten in place (matched by its local token); activeToken is not stored.
        UserCardDao.INSTANCE.updateCard(getWritableDatabase(), creditCard);
    }

    public String getMapProvider() {
        return DeviceStore.instance.getMapProvider(getWritableDatabase());
    }

    public boolean isOptionalEmailPaxApp() {
        return FleetInfoStore.instance.isOptionalEmailPaxApp(getWritableDatabase());
    }

    public boolean isShowCompany() {
        return FleetInfoStore.instance.isShowCompany(getWritableDatabase());
    }

    /**
     * Reads the access token through DeviceStore. isAccessTokenExpired asks the same store about
     * its expiry, and clearExpiry resets that state.
     */
    @Override
    public String getAccessToken() {
        return DeviceStore.instance.getAccessToken(getWritableDatabase());
    }

    /**
     * Only the SOS number is cleared. Books, messages, fleet data and the user stay in place.
     */
    public void clearCache() {
        DeviceStore.instance.clearSosNumber(getWritableDatabase());
    }

    public FleetInfo3.IntercitySetting getIntercitySetting() {
        return FleetInfoStore.instance.getIntercityActive(getWritableDatabase());
    }

    public ArrayList<UserInfo.SavedUser> getSocialLinks() {
        return UserCardDao.INSTANCE.getSocialLinked(getWritableDatabase());
    }

    public boolean isCompulsoryIdNationalIcInPaxApp() {
        return FleetInfoStore.instance.isCompulsoryIdNationalIcInPaxApp(getWritableDatabase());
    }

    @Override
    public void setTripTracking(boolean tracking) {
        TripStateDao.INSTANCE.setTripTracking(getWritableDatabase(), tracking);
    }

    public void deleteBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        ReceiptDao.INSTANCE.deleteBook(getWritableDatabase(), bookId);
    }

    public List<FleetInfo3.FeeGroupItem> getFeeGroupItems() {
        return FleetInfoStore.instance.getTipDefaultValues(getWritableDatabase());
    }

    public FleetInfo3.TipSetting getTipSetting() {
        return FleetInfoStore.instance.getTipSetting(getWritableDatabase());
    }

    public boolean isCarTypeSelectModeNotVertical() {
        return FleetInfoStore.instance.isCarTypeSelectModeNotVertical(getWritableDatabase());
    }

    /**
     * Besides the booking's rows, the per-booking face-mask key is removed, so the preference file
     * does not keep one entry for every removed booking. A later shouldShowFaceMaskWarning for the
     * same id returns true again.
     */
    @Override
    public void removeBook(String bookID) {
        Intrinsics.checkNotNullParameter(bookID, "bookID");
        BookQueries.INSTANCE.onBookRemoved(getWritableDatabase(), bookID);
        String string = Intrinsics.stringPlus("firstFaceMaskWarning", bookID);
        this.preferences.edit().remove(string).apply();
    }

    public void saveAddress(String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        AddressDao.INSTANCE.saveAddress(getWritableDatabase(), address);
    }

    public FleetInfo3.MapSetting getMapSetting() {
        return FleetInfoStore.instance.getMapSetting(getWritableDatabase());
    }

    public FleetInfo3.TrackingSetting getTrackingSetting() {
        return FleetInfoStore.instance.getTrackingSetting(getWritableDatabase());
    }

    public boolean isEmailBlocked() {
        return FleetInfoStore.instance.isEmailBlocked(getWritableDatabase());
    }

    public void setAdditionalService(FleetInfo3.AdditionalService service) {
        FleetInfoStore.instance.setAdditionalService(getWritableDatabase(), service);
    }

    public void clearExpiry() {
        DeviceStore.instance.clearExpiry(getWritableDatabase());
    }

    public ApiResponse getPaymentResponse() {
        return UserCardDao.INSTANCE.getModelListCard(getWritableDatabase());
    }

    public TermsModel getTermsModel() {
        return DeviceStore.instance.getTermsModel(getWritableDatabase());
    }

    public boolean isWlblUpdate() {
        return DeviceStore.instance.isWlblUpdate(getWritableDatabase());
    }

    @Override
    public void setBookRead(String bookId, boolean read) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookRead(getWritableDatabase(), bookId, read);
    }

    /**
     * Chooses the next default before deleting. With cards A, B and C, deleting A passes B's local
     * token, and deleting B passes A's. With only one card the loop finds nothing, so the empty
     * string is passed.
     */
    public void deleteCreditCard(PaymentCard2 creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        // The next local card, if any, becomes the default when the deleted one was.
        String newLocalToken = "";
        for (PaymentCard2 card : UserCardDao.INSTANCE.getAllCards(getWritableDatabase(), false)) {
            // Intrinsics.areEqual accepts nulls, so a card whose local token is null can still be
            // compared without throwing.
            if (!Intrinsics.areEqual(card.getLocalToken(), creditCard.getLocalToken())) {
                newLocalToken = card.getLocalToken();
                break;
            }
        }
        // The preferences go to deleteCard along with the chosen token, the same way addCreditCard
        // and setLocalToken hand them to UserCardDao.
        UserCardDao.INSTANCE.deleteCard(getWritableDatabase(), this.preferences, creditCard, newLocalToken);
    }

    public List<CurrencyValue> getLimitItems() {
        return FleetInfoStore.instance.getLimitItemByCurrencies(getWritableDatabase());
    }

    public String[] getRatingInfo() {
        return DeviceStore.instance.getRatingInfo(getWritableDatabase());
    }

    public boolean isUnknownFleet() {
        return DeviceStore.instance.isUnknownFleet(getWritableDatabase());
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo info = UserCardDao.INSTANCE.getUserInfo(getWritableDatabase());
        // The fleet's settings come back with the account, as they were saved with it.
        if (info != null) info.setFleetInfo(new com.google.gson.Gson().fromJson(this.preferences.getString("fleetInfo", null), FleetInfo3.class));
        return info;
    }

    /**
     * Shown once per booking. The key is the prefix followed by the booking id, for example
     * firstFaceMaskWarningB7. The first call returns true and stores false, and removeBook deletes
     * the key, which turns the warning back on for that id.
     */
    public boolean shouldShowFaceMaskWarning(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        String string = Intrinsics.stringPlus("firstFaceMaskWarning", bookId);
        boolean z = this.preferences.getBoolean(string, true);
        if (z) {
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putBoolean(string, false);
            editor.apply();
        }
        return z;
    }

    /**
     * getBookHistory, getBooksPage, getBookRange and getBookPage each take offset and limit, but
     * they call four different BookQueries methods, so their results can differ.
     */
    public List<Booking> getBookHistory(int offset, int limit) {
        return BookQueries.INSTANCE.getBookHistory(getWritableDatabase(), offset, limit);
    }

    public String getWebsite() {
        // Takes element 0 of the website-and-logo array, and getLogo takes element 1. A null array
        // or one shorter than two entries throws. getHelpUrl returns this value.
        return FleetInfoStore.instance.getWebsiteAndLogo(getWritableDatabase())[0];
    }

    public boolean isReminded() {
        return DeviceStore.instance.isReminded(getWritableDatabase());
    }

    @Override
    public void resetSession() {
        UserCardDao.INSTANCE.resetBookingNumber(getWritableDatabase());
    }

    public FleetInfo3.AdditionalService getAdditionalService() {
        return FleetInfoStore.instance.getAdditionalService(getWritableDatabase());
    }

    public ArrayList<UserInfo.SavedUser> getPaymentCards() {
        return getSocialLinks();
    }

    public Integer getDefaultZoneId() {
        return FleetInfoStore.instance.getDefaultZoneId(getWritableDatabase());
    }

    public void clearUserData() {
        UserCardDao.INSTANCE.clearUserData(getWritableDatabase());
    }

    @Override
    public void addBook(Booking book) {
        Intrinsics.checkNotNullParameter(book, "book");
        BookQueries.INSTANCE.addBook(getWritableDatabase(), book);
    }

    public String getFleetCode() {
        return DeviceStore.instance.getFleetCode(getWritableDatabase());
    }

    public List<Booking> getBooksPage(int offset, int limit) {
        return BookQueries.INSTANCE.getBooksPage(getWritableDatabase(), offset, limit);
    }

    public int getPasswordFlag() {
        return UserCardDao.INSTANCE.getTips(getWritableDatabase());
    }

    /**
     * Clears rating, currency top-up, location sharing and the trip state. Unlike logout, it keeps
     * the user data and leaves the database open.
     */
    public void resetAll() {
        DeviceStore.instance.clearRating(getWritableDatabase());
        DeviceStore.instance.clearCurrencyTopup(getWritableDatabase());
        DeviceStore.instance.saveShareLocation(getWritableDatabase(), false);
        clearTripState();
    }

    @Override
    public boolean isShowFareBreakdown() {
        return FleetInfoStore.instance.isShowFareBreakdown(getWritableDatabase());
    }

    public FleetInfo3.BookingFeature getBookingFeature() {
        return FleetInfoStore.instance.getTransportActive(getWritableDatabase());
    }

    public List<PaymentMethod> getPaymentMethods() {
        return FleetInfoStore.instance.getActivePaymentMethods(getWritableDatabase());
    }

    public FleetInfo3.PriceSettings getPriceSettings() {
        // Makes two reads: the currency ISO first, then the rounding for that currency.
        // getDefaultSettings and getDeviceSettings both return this result.
        return FleetInfoStore.instance.getRoundingByCurrency(getWritableDatabase(), getCurrencyIso());
    }

    public FleetInfo3.TopupSetting getTopupSetting(String code) {
        return FleetInfoStore.instance.getTopupSetting(getWritableDatabase(), code);
    }

    @Override
    public void addMessage(ChatMessage model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.addMessage(getWritableDatabase(), model, bookId);
    }

    public List<Booking> getBookRange(int offset, int limit) {
        return BookQueries.INSTANCE.getBookRange(getWritableDatabase(), offset, limit);
    }

    public List<Booking> getBookPage(int offset, int limit) {
        return BookQueries.INSTANCE.getBookPage(getWritableDatabase(), offset, limit);
    }

    public String getServerImage() {
        return DeviceStore.instance.getServerImage(getWritableDatabase());
    }

    public void setVehicleInfo(MqttSettings.MqttConfig config) {
        DeviceStore.instance.saveMqttConfig(getWritableDatabase(), config);
    }

    @Override
    public void setBookFavorite(String bookId, boolean favorite) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookFavorite(getWritableDatabase(), bookId, favorite);
    }

    public boolean hasReferralInfoModel() {
        return FleetInfoStore.instance.hasReferralInfoModel(getWritableDatabase());
    }

    public int getBookingNumber() {
        return UserCardDao.INSTANCE.getBookingNumber(getWritableDatabase());
    }

    public UserInfo.ProfileSetting getProfileSetting() {
        return FleetInfoStore.instance.getProfileSetting(getWritableDatabase());
    }

    public void saveReferralResponse(ReferralResponse response) {
        FleetInfoStore.instance.setReferralModel(getWritableDatabase(), response);
    }

    @Override
    public boolean hasBookStatus(String bookId, int status) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return BookQueries.INSTANCE.hasBookStatus(getWritableDatabase(), bookId, status);
    }

    public boolean hasAdditionalFeeFlag() {
        return FleetInfoStore.instance.hasAdditionalFeeFlag(getWritableDatabase());
    }

    public boolean isLimitItemValue() {
        return FleetInfoStore.instance.isLimitItemValue(getWritableDatabase());
    }

    public LoyaltyInfo getWalletSetting() {
        return FleetInfoStore.instance.getWalletSetting(getWritableDatabase());
    }

    public void saveReferral(Referral referral) {
        FleetInfoStore.instance.setReferralInfoModel(getWritableDatabase(), referral);
    }

    @Override
    public BookingReceipt getReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return ReceiptDao.INSTANCE.getReceipt(getWritableDatabase(), bookId);
    }

    public boolean isPreloaded() {
        return FleetInfoStore.instance.isPreloaded(getWritableDatabase());
    }

    /**
     * Every method here fetches the database through this call instead of caching it. The value is
     * SQLCipher's SQLiteDatabase, not the platform class, and it serves reads as well as writes.
     */
    public final net.sqlcipher.database.SQLiteDatabase getWritableDatabase() {
        return databaseHelper.getDatabase();
    }

    public String getLogo() {
        return FleetInfoStore.instance.getWebsiteAndLogo(getWritableDatabase())[1];
    }

    public void setAccountSettings(AccountSettingsModel settings) {
        FleetInfoStore.instance.setSmsMarketing(getWritableDatabase(), settings);
    }

    @Override
    public Booking getBook(String bookId) {
        return BookQueries.INSTANCE.getBook(getWritableDatabase(), bookId);
    }

    public ArrayList<SavedPlace> getServiceTypes() {
        return FleetInfoStore.instance.getServiceTypes(getWritableDatabase());
    }

    public FleetInfo3.DriverLocation getLimitPobDistance() {
        return FleetInfoStore.instance.getLimitPobDistance(getWritableDatabase());
    }

    public List<PopUpModel> getKeyLanguages() {
        return UserCardDao.INSTANCE.getKeyLanguages(getWritableDatabase());
    }

    public void setWalletSelected(boolean selected) {
        String sUserId = UserCardDao.INSTANCE.getUserId(getWritableDatabase());
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(Intrinsics.stringPlus("saveSelectWallet", sUserId), selected);
        editor.apply();
    }

    @Override
    public FleetInfo3.FeatureFlags getFeatureFlags() {
        return FleetInfoStore.instance.getSocialSetting(getWritableDatabase());
    }

    public int getCardCount() {
        return UserCardDao.INSTANCE.getCardCount(getWritableDatabase());
    }

    public boolean isFoodActive() {
        return FleetInfoStore.instance.isFoodActive(getWritableDatabase());
    }

    public String getDeviceToken() {
        return UserCardDao.INSTANCE.getDeviceToken(getWritableDatabase());
    }

    public void saveAddition(String addition) {
        Intrinsics.checkNotNullParameter(addition, "addition");
        DeviceStore.instance.saveAddition(getWritableDatabase(), addition);
    }

    @Override
    public void saveReceipt(BookingReceipt receipt) {
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        ReceiptDao.INSTANCE.saveReceipt(getWritableDatabase(), receipt);
    }

    public String getSosPhoneDefault() {
        return FleetInfoStore.instance.getSosPhoneDefault(getWritableDatabase());
    }

    public FleetInfo3.FareSetting getDefaultFareSetting() {
        return FleetInfoStore.instance.getDefaultFareSetting(getWritableDatabase());
    }

    public EditedCode getUserReferral() {
        return FleetInfoStore.instance.getUserReferralModel(getWritableDatabase());
    }

    public void clearServerConfig() {
        DeviceStore.instance.clearServerConfig(getWritableDatabase());
    }

    @Override
    public void setBookHidden(String bookId, boolean hidden) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookHidden(getWritableDatabase(), bookId, hidden);
    }

    public boolean isIntercityActive() {
        return FleetInfoStore.instance.isIntercityActive(getWritableDatabase());
    }

    public ArrayList<String> getRecentSearchesList() {
        return FleetInfoStore.instance.getRecentSearchesList(getWritableDatabase());
    }

    public List<FleetInfo3.PaymentGateway> getPaymentGateways() {
        return FleetInfoStore.instance.getPaymentGateways(getWritableDatabase());
    }

    public void setBookingFeature(FleetInfo3.BookingFeature feature) {
        FleetInfoStore.instance.setBookingFeature(getWritableDatabase(), feature);
    }

    public void saveLocation(LocationUpdate location) {
        DeviceStore.instance.saveLocation(getWritableDatabase(), location);
    }

    public String[] getMapImageAndToken() {
        return DeviceStore.instance.getMapImageAndToken(getWritableDatabase());
    }

    public long getFleetUpdatedTime() {
        return FleetInfoStore.instance.getFleetUpdatedTime(getWritableDatabase());
    }

    public PaymentSettings getPaymentSettings() {
        return FleetInfoStore.instance.getPaymentSettings(getWritableDatabase());
    }

    public void setBookEta(String bookId, int status, BookEta bookETA) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookETA, "bookETA");
        BookQueries.INSTANCE.setBookEta(getWritableDatabase(), bookId, status, bookETA);
    }

    @Override
    public boolean isBookSaved(Booking book) {
        Intrinsics.checkNotNullParameter(book, "book");
        return BookQueries.INSTANCE.isBookSaved(getWritableDatabase(), book);
    }

    /**
     * Loads the whole booking just to test it for null. The overload taking a Booking asks
     * BookQueries.isBookSaved directly instead.
     */
    public boolean isBookSaved(String bookId) {
        return getBook(bookId) != null;
    }

    public UserInfo.ConfigFlag getPartialPayment() {
        return UserCardDao.INSTANCE.getPartialPayment(getWritableDatabase());
    }

    public FleetInfo3.SupportSocialSetting.Contact getSupportContact() {
        return FleetInfoStore.instance.getSupportContact(getWritableDatabase());
    }

    public Pair<String, String> getContactPair() {
        return FleetInfoStore.instance.getContactPair(getWritableDatabase());
    }

    public void setRemember(boolean remember) {
        UserCardDao.INSTANCE.setShareConfirmed(getWritableDatabase(), remember);
    }

    @Override
    public String getFleetId() {
        return DeviceStore.instance.getFleetId(getWritableDatabase());
    }

    /**
     * The reload flag goes straight to getAllCards. containsCreditCard and deleteCreditCard call
     * it with false.
     */
    public ArrayList<PaymentCard2> getCardList(boolean reload) {
        return UserCardDao.INSTANCE.getAllCards(getWritableDatabase(), reload);
    }

    public ArrayList<ChatMessage> getMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return BookQueries.INSTANCE.getMessages(getWritableDatabase(), bookId);
    }

    public void hideToolTip() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(Intrinsics.stringPlus("isShowToolTip", UserCardDao.INSTANCE.getUserId(getWritableDatabase())), false);
        editor.apply();
    }

    public void setCorporate(String corporateID, int status) {
        Intrinsics.checkNotNullParameter(corporateID, "corporateID");
        UserCardDao.INSTANCE.setCorporateInfo(getWritableDatabase(), corporateID, status);
    }

    @Override
    public void setWlblUpdate(boolean wlblUpdate) {
        DeviceStore.instance.saveWlblUpdate(getWritableDatabase(), wlblUpdate);
    }

    public boolean isSupportActive() {
        return FleetInfoStore.instance.isSupportActive(getWritableDatabase());
    }

    public FleetInfo3.ReferralSetting getReferralSetting() {
        return FleetInfoStore.instance.getReferralFleet(getWritableDatabase());
    }

    public boolean isTopupActive() {
        return FleetInfoStore.instance.isTopupActive(getWritableDatabase());
    }

    public void refreshLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        UserCardDao.setDefaultLocalCard$default(UserCardDao.INSTANCE, getWritableDatabase(), this.preferences, localToken, false, 8, null);
    }

    /**
     * Returns the DAO's boolean unchanged. saveCreditCardEntry calls this method and drops that
     * result.
     */
    public boolean addCreditCard(PaymentCard2 creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        return UserCardDao.INSTANCE.addCard(getWritableDatabase(), this.preferences, creditCard);
    }

    public String getAddition() {
        return DeviceStore.instance.getAddition(getWritableDatabase());
    }

    public MqttSettings.MqttConfig getMqttConfig() {
        return DeviceStore.instance.getMqttConfig(getWritableDatabase());
    }

    public boolean isWalletActive() {
        return FleetInfoStore.instance.isWalletActive(getWritableDatabase());
    }

    public void setLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        UserCardDao.INSTANCE.setDefaultCrossCard(getWritableDatabase(), this.preferences, localToken);
    }

    /**
     * A null card list from the response becomes an empty list, so replaceAllCards always receives
     * a list. The clearance houses and default payment method are passed as they come.
     */
    public void saveUserInfoFromResponse(ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        net.sqlcipher.database.SQLiteDatabase database = getWritableDatabase();
        ArrayList<PaymentCard2> cards = response.getCards();
        UserCardDao.INSTANCE.replaceAllCards(database, this.preferences, cards == null ? new ArrayList<>() : cards,
                response.getPaymentClearanceHouses(), response.getDefaultPaymentMethod());
    }

    public FleetInfo3.CarTypeSetting getCarTypeSetting() {
        return FleetInfoStore.instance.getCarTypeSetting(getWritableDatabase());
    }

    public boolean isShuttleActive() {
        return FleetInfoStore.instance.isShuttleActive(getWritableDatabase());
    }

    public boolean isAccessTokenExpired() {
        return DeviceStore.instance.isAccessTokenExpired(getWritableDatabase());
    }

    public void setBookDestination(String bookId, Location2 destination) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(destination, "destination");
        BookQueries.INSTANCE.setBookDestination(getWritableDatabase(), bookId, destination);
    }

    public void saveCountry(String c) {
        Intrinsics.checkNotNullParameter(c, "c");
        DeviceStore.instance.saveCurrencyTopup(getWritableDatabase(), c);
    }

    public void setSocialLinked(String socialLinked) {
        UserCardDao.INSTANCE.setSocialLinked(getWritableDatabase(), socialLinked);
    }

    public String getUserEmail() {
        return UserCardDao.INSTANCE.getEmail(getWritableDatabase());
    }

    public FleetInfo3.AboutSetting getAboutSetting() {
        return FleetInfoStore.instance.getAboutSetting(getWritableDatabase());
    }

    /**
     * True exactly when hasUserId is false. isGuestMode returns this value.
     */
    public boolean isGuest() {
        return !UserCardDao.INSTANCE.hasUserId(getWritableDatabase());
    }

    public void setBookLocations(String bookId, List<Location2> locations) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(locations, "locations");
        BookQueries.INSTANCE.setBookLocations(getWritableDatabase(), bookId, locations);
    }

    public void saveFleetResponse(String fleetCode, String server, FleetResponse response) {
        Intrinsics.checkNotNullParameter(fleetCode, "fleetCode");
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(response, "response");
        DeviceStore.instance.saveFleetResponse(getWritableDatabase(), fleetCode, server, response);
    }

    public String getUserName() {
        return UserCardDao.INSTANCE.getUserName(getWritableDatabase());
    }

    public UserInfo.CreditInfo getCreditInfo() {
        return FleetInfoStore.instance.getPaxReferral(getWritableDatabase());
    }

    public boolean hasDefaultCard(boolean isActive) {
        return UserCardDao.INSTANCE.hasDefaultCard(getWritableDatabase(), isActive);
    }

    public void setRideSettings(FleetInfo3.FaceMaskAuth setting) {
        Intrinsics.checkNotNullParameter(setting, "setting");
        FleetInfoStore.instance.setFaceMaskAuth(getWritableDatabase(), setting);
    }

    public void saveImageUrl(String imageUlr, String mapToken, String mapKey, String mapProvider) {
        Intrinsics.checkNotNullParameter(imageUlr, "imageUlr");
        DeviceStore.instance.saveMapImageAndToken(getWritableDatabase(), imageUlr, mapToken, mapProvider);
    }

    public FleetInfo3.DeliveryFeature getDeliveryFeature() {
        return FleetInfoStore.instance.getDeliveryActive(getWritableDatabase());
    }

    public UserInfo.CorporateInfo getCorporateInfo() {
        return UserCardDao.INSTANCE.getCorporateInfo(getWritableDatabase());
    }

    public boolean isEmailVerified() {
        return UserCardDao.INSTANCE.isEmailVerified(getWritableDatabase());
    }

    public void setFleetId(String fleetId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        DeviceStore.instance.saveFleetId(getWritableDatabase(), fleetId);
    }

    // The names AppRepository and ApiClient hand on to: each reads or writes the store that holds
    // that value (the database through its DAO, or the preferences for what only this device keeps).

    public void clearFleetData() {
        // One database handle serves all five deletes. The where clause 1 is true for every row,
        // so each table is emptied and delete reports how many rows it removed. Books and messages
        // are then cleared through BookQueries.
        net.sqlcipher.database.SQLiteDatabase database = getWritableDatabase();
        database.delete("FleetInfo", "1", null);
        database.delete("PaymentMethod", "1", null);
        database.delete("Currency", "1", null);
        BookQueries.INSTANCE.clearBooks(database);
        BookQueries.INSTANCE.clearMessages(database);
    }

    public ArrayList<SavedPlace> getActiveOrders() {
        return getServiceTypes();
    }

    public String[] getAllowedTypes() {
        return getStoredFleets();
    }

    public int getBookingCountValue() {
        return getBookingNumber();
    }

    public List<Booking> getBooksInRange(int page, int pageSize) {
        return getBookPage(page, pageSize);
    }

    public String getCorporateId() {
        return UserCardDao.INSTANCE.getCorporateId(getWritableDatabase());
    }

    public String[] getCountryCodes() {
        return new String[]{getCountryCode()};
    }

    public FleetInfo3.PriceSettings getDefaultSettings() {
        return getPriceSettings();
    }

    public FleetInfo3.PriceSettings getDeviceSettings() {
        return getPriceSettings();
    }

    public FleetInfo3.FareEstimate getPaymentType() {
        return FleetInfoStore.instance.getFoodActive(getWritableDatabase());
    }

    public FleetInfo3.FareEstimate getSettingsFare() {
        return FleetInfoStore.instance.getMartActive(getWritableDatabase());
    }

    public FleetInfo3.TripSettings getDisplayLocation() {
        return FleetInfoStore.instance.getVoipSetting(getWritableDatabase());
    }

    public String getHelpUrl() {
        return getWebsite();
    }

    public String getLastFleetCode() {
        return getFleetCode();
    }

    public long getLastSyncTimeValue() {
        return getFleetUpdatedTime();
    }

    public LoyaltyInfo getLoyaltyInfo() {
        return getWalletSetting();
    }

    /**
     * The value from getMaximumBookAhead is narrowed to int by the cast.
     */
    public int getMaxBooks() {
        return (int) FleetInfoStore.instance.getMaximumBookAhead(getWritableDatabase());
    }

    public FleetInfo3.NotificationSettings getNotificationSettings() {
        return FleetInfoStore.instance.getPlaybackSetting(getWritableDatabase());
    }

    public UserInfo.ProfileSetting getProfile() {
        return getProfileSetting();
    }

    public EditedCode getReferralInfo() {
        return getUserReferral();
    }

    public int getRetryCount() {
        // A null from the store becomes 0, so callers never receive null. A stored value of, say,
        // 15 is returned as 15.
        Integer minutes = FleetInfoStore.instance.getDriverStartTripBeforeSetTime(getWritableDatabase());
        return minutes == null ? 0 : minutes;
    }

    public ReferralResponse getRideResponse() {
        return getReferralResponse();
    }

    public FleetInfo3.AutoSwitchConfig getRouteSettings() {
        return FleetInfoStore.instance.getSyncPaxProfile(getWritableDatabase());
    }

    public List<AppShortcut> getRoutes() {
        return getShortcuts();
    }

    public FleetInfo3.FeatureFlags getRoutingInfo() {
        return getFeatureFlags();
    }

    public FleetInfo3.FeatureFlags getDriverSettings() {
        return getFeatureFlags();
    }

    public String[] getSavedFleetCodes() {
        return getPhoneAndCountry();
    }

    public String getTopicName() {
        return getReferralDomain();
    }

    public HashMap<String, String> getUserPrefs() {
        return UserCardDao.INSTANCE.getUserAndFleetIds(getWritableDatabase());
    }

    public HashMap<String, String> getUserIdentity() {
        return UserCardDao.INSTANCE.getUserAndFleetIds(getWritableDatabase());
    }

    public String getUserId() {
        return UserCardDao.INSTANCE.getUserId(getWritableDatabase());
    }

    public String getPassword() {
        return UserCardDao.INSTANCE.getLanguage(getWritableDatabase());
    }

    public int getLocationMode() {
        return UserCardDao.INSTANCE.getLocationMode(getWritableDatabase());
    }

    public FleetInfo3.BookingFeature getUserSettings() {
        return getBookingFeature();
    }

    public UserInfo.ConfigFlag getUserSummary() {
        return getPartialPayment();
    }

    public MqttSettings.MqttConfig getVehicle() {
        return getMqttConfig();
    }

    public FleetInfo3.IntercitySetting getVehicleSettings() {
        return getIntercitySetting();
    }

    public OutstandingSetting getWallet() {
        return FleetInfoStore.instance.getOutstandingSetting(getWritableDatabase());
    }

    public boolean isLocationShared() {
        return isShareLocation();
    }

    public boolean isNetworkAvailable() {
        return hasActiveCreditPaymentMethod();
    }

    public boolean isSharedSession() {
        return isEmailVerified();
    }

    public boolean isVerifiedAccount() {
        return isEmailVerified();
    }

    public boolean isSyncRequired() {
        return hasUserId();
    }

    public boolean isUpgradable() {
        return isForceCustomerToUseLiveLocation();
    }

    public boolean isVerifiedPhone() {
        return isCorporateApproved();
    }

    public boolean isWalletEnabled() {
        return isWalletActive();
    }

    public boolean isWalletReady() {
        return isWalletActive();
    }

    public void refreshSession() {
        resetSession();
    }

    public void setCorporateDepartment(String corporateID, int status) {
        setCorporate(corporateID, status);
    }

    public void setCrossToken(String crossToken) {
        UserCardDao.INSTANCE.saveCrossToken(getWritableDatabase(), this.preferences, crossToken);
    }

    public void setUserEmail(String socialLinked) {
        setSocialLinked(socialLinked);
    }

    public void setReferralCode(Referral referral) {
        FleetInfoStore.instance.setReferralInfoModel(getWritableDatabase(), referral);
    }

    @Override
    public boolean updateBook(Booking book) {
        return BookQueries.INSTANCE.updateBook(getWritableDatabase(), book);
    }

    public FleetInfo3.AboutSetting getAccountSettings() {
        return getAboutSetting();
    }

    public void setAccountSettings(FleetInfo3.AboutSetting setting) {
        FleetInfoStore.instance.setAboutSetting(getWritableDatabase(), setting);
    }

    public Double getBalance() {
        return getWalletBalance();
    }

    public FleetInfo3.AdditionalService getBillingSettings() {
        return getAdditionalService();
    }

    public void setSortOrder(FleetInfo3.AdditionalService setting) {
        setAdditionalService(setting);
    }

    public List<PaymentMethod> getBookStatuses() {
        return getPaymentMethods();
    }

    public FleetInfo3.DriverLocation getDriverLocation() {
        return getLimitPobDistance();
    }

    public FleetResponse.Hydra getFleetStatus() {
        return getHydraConfig();
    }

    public Pair<String, String> getHeaders() {
        return getContactPair();
    }

    public List<FleetInfo3.FeeGroupItem> getPromoList() {
        return getFeeGroupItems();
    }

    public List<CurrencyValue> getPromotions() {
        return getLimitItems();
    }

    public PaymentMethod getRateByType(String pType) {
        return getPaymentMethodByType(pType);
    }

    public ArrayList<String> getRecentSearches() {
        return getRecentSearchesList();
    }

    public FleetInfo3.FaceMaskAuth getSettings() {
        return getRideSettings();
    }

    public FleetInfo3.DeliveryFeature getSupportSettings() {
        return getDeliveryFeature();
    }

    public ApiResponse getUserModel() {
        return getPaymentResponse();
    }

    public void saveUserModel(ApiResponse model) {
        savePaymentResponse(model);
    }

    public UserInfo.UserProfile getUserProfile() {
        UserInfo userInfo = getUserInfo();
        // Null-safe: returns null when no user is stored instead of throwing.
        return userInfo == null ? null : userInfo.getProfile();
    }

    public boolean containsCreditCard(PaymentCard2 creditCard) {
        // Fetches a fresh card list and tests membership with PaymentCard2's equals.
        return getCardList(false).contains(creditCard);
    }

    public boolean hasCreditCard() {
        // True once the stored card count is at least 1.
        return getCardCount() > 0;
    }

    public void saveCreditCardEntry(PaymentCard2 creditCard) {
        addCreditCard(creditCard);
    }

    public void deleteBookByName(String bookId) {
        deleteBook(bookId);
    }

    public void clearBookings() {
        clearBooks();
    }

    public void clearHistory() {
        clearMessages();
    }

    public void clearSession() {
        clearUserData();
    }

    public void saveMessage(ChatMessage model, String bookId) {
        addMessage(model, bookId);
    }

    public void saveReferralModel(EditedCode model) {
        setUserReferral(model);
    }

    public void setBookCount(String bookId, int count) {
        BookQueries.INSTANCE.setBookProgress(getWritableDatabase(), bookId, count);
    }

    public void setBookPickedUp(String bookId, boolean pickedUp) {
        BookQueries.INSTANCE.setBookFlag(getWritableDatabase(), bookId, pickedUp);
    }

    public void setBookSynced(String bookId, boolean synced) {
        BookQueries.INSTANCE.setBookRead(getWritableDatabase(), bookId, synced);
    }

    public void setLocationUpdate(LocationUpdate location) {
        saveLocation(location);
    }

    public void saveRegionConfig(String apiUrl, String secret, String countryCode, String authToken, String selectionPayload) {
        // All five values go into one editor and one apply, so they are saved together.
        // getFleetCodes returns them in the same order: API URL, secret, country code, auth token,
        // selection payload.
        this.preferences.edit()
                .putString("regionApiUrl", apiUrl)
                .putString("regionSecret", secret)
                .putString("regionCountryCode", countryCode)
                .putString("regionAuthToken", authToken)
                .putString("regionSelectionPayload", selectionPayload)
                .apply();
    }

    public String getBookStatus() {
        return UserCardDao.INSTANCE.getLanguage(getWritableDatabase());
    }

    public String getLanguageTag() {
        return UserCardDao.INSTANCE.getLanguage(getWritableDatabase());
    }

    public String getPreferredLanguage() {
        return UserCardDao.INSTANCE.getLanguage(getWritableDatabase());
    }

    public String getServer() {
        return getBaseUrl();
    }

    public String[] getServerList() {
        return getStoredFleets();
    }

    public String getServerUrl() {
        return getBaseUrl();
    }

    public String getSessionId() {
        return DeviceStore.instance.getSessionId(getWritableDatabase());
    }

    public long getTimeMillis() {
        return getFleetUpdatedTime();
    }

    public String getUniqueId() {
        return getDeviceToken();
    }

    public boolean isAutoRenew() {
        return hasUserId();
    }

    public boolean isGuestMode() {
        return isGuest();
    }

    public boolean isLoggedIn() {
        return hasUserId();
    }

    public boolean isNotificationsOn() {
        return isShareLocation();
    }

    /**
     * True whenever getPhone returns any non-null string, including an empty one.
     */
    public boolean isPhoneSet() {
        return getPhone() != null;
    }

    public boolean isRatingPending() {
        return isRemindPaxToRate();
    }

    public boolean isReceiptEnabled() {
        return isShareLocation();
    }

    public boolean isSignedIn() {
        return hasUserId();
    }

    /**
     * The preference keys here are the getter names themselves, and the value is Gson JSON read
     * through readPreference, so it returns null while the key is unset or empty.
     */
    public AccountType getAccountType() {
        return readPreference("getAccountType", AccountType.class);
    }

    public String getAddress() {
        return this.preferences.getString("getAddress", null);
    }

    public String getAddressLine() {
        return this.preferences.getString("getAddressLine", null);
    }

    public AppSettings getAppSettings() {
        return readPreference("getAppSettings", AppSettings.class);
    }

    public String getBookDescription() {
        return this.preferences.getString("getBookDescription", null);
    }

    public CardDetail getCardDetails(String card) {
        return readPreference("getCardDetails", CardDetail.class);
    }

    public String getCountryName() {
        return this.preferences.getString("getCountryName", null);
    }

    public String getDefaultAddress() {
        return this.preferences.getString("getDefaultAddress", null);
    }

    public FareSettings getFareSettings() {
        return readPreference("getFareSettings", FareSettings.class);
    }

    public String getLanguageCode() {
        return this.preferences.getString("getLanguageCode", null);
    }

    public String[] getLanguageList() {
        String value = this.preferences.getString("getLanguageList", null);
        // Splits a comma-separated value. For example, en,vi gives two entries, a missing key
        // gives an empty array, and a stored empty string gives one empty entry.
        return value == null ? new String[0] : value.split(",");
    }

    public AccountSettings getLocationInfo() {
        return FleetInfoStore.instance.getAccountSettings(getWritableDatabase());
    }

    public int getMaxRetries() {
        return this.preferences.getInt("getMaxRetries", 0);
    }

    public List<SettingItem> getMessagesList() {
        // An anonymous TypeToken keeps the full List of SettingItem type at run time, so Gson
        // builds SettingItem elements rather than generic maps. getTransactions and getRideHistory
        // use the same technique.
        return readPreference("getMessagesList", new com.google.gson.reflect.TypeToken<List<SettingItem>>() {
        }.getType());
    }

    public NotificationPrefs getNotificationPrefs() {
        return readPreference("getNotificationPrefs", NotificationPrefs.class);
    }

    public String getOrigin() {
        return this.preferences.getString("getOrigin", null);
    }

    public int getPointsBalanceValue() {
        return this.preferences.getInt("getPointsBalanceValue", 0);
    }

    public PricingSetting getPricing() {
        return readPreference("getPricing", PricingSetting.class);
    }

    public RateInfo getRateInfo(String username) {
        return readPreference("getRateInfo", RateInfo.class);
    }

    public String getRegionName() {
        return this.preferences.getString("region", null);
    }

    public List<IntercityRoute2> getRideHistory() {
        return readPreference("getRideHistory", new com.google.gson.reflect.TypeToken<List<IntercityRoute2>>() {
        }.getType());
    }

    public PlanInfo getRouteInfo() {
        return readPreference("getRouteInfo", PlanInfo.class);
    }

    public Integer getSelectedBookCount() {
        // Returns null when the key was never written, which keeps an unset count apart from a
        // stored 0. getPendingCount uses the same contains check.
        return this.preferences.contains("getSelectedBookCount") ? this.preferences.getInt("getSelectedBookCount", 0) : null;
    }

    public int getStatusCode() {
        return this.preferences.getInt("getStatusCode", 0);
    }

    @Override
    public String getTokenValue() {
        // Reads the region key, the one setRegion writes and getRegionName also reads.
        return this.preferences.getString("region", null);
    }

    public List<SettingItem> getTransactions() {
        return readPreference("getTransactions", new com.google.gson.reflect.TypeToken<List<SettingItem>>() {
        }.getType());
    }

    public String getVersion() {
        // Both getVersion and getVersionName return the version from NetworkStatus, not any value
        // held in the preferences.
        return NetworkStatus.appVersion();
    }

    public int getVersionCode() {
        return this.preferences.getInt("getVersionCode", 0);
    }

    public String getVersionName() {
        return NetworkStatus.appVersion();
    }

    public boolean hasGpsPermission() {
        // Negates the denied check, using the context kept from construction.
        return !PermissionUtils.isLocationPermissionDenied(this.context);
    }

    public boolean hasSavedPassword() {
        // Each of these boolean getters reads its own key and returns false while that key is
        // absent.
        return this.preferences.getBoolean("hasSavedPassword", false);
    }

    public boolean isAdsEnabled() {
        return this.preferences.getBoolean("isAdsEnabled", false);
    }

    public boolean isAnonymous() {
        return this.preferences.getBoolean("isAnonymous", false);
    }

    public boolean isAutoRenewed() {
        return this.preferences.getBoolean("isAutoRenewed", false);
    }

    public boolean isBookingValid() {
        return this.preferences.getBoolean("isBookingValid", false);
    }

    public boolean isCacheFresh() {
        return this.preferences.getBoolean("isCacheFresh", false);
    }

    public boolean isCashOnDelivery() {
        return isFormat24Hour();
    }

    public boolean isDriverOnline() {
        return this.preferences.getBoolean("isDriverOnline", false);
    }

    public boolean isExpired() {
        return this.preferences.getBoolean("isExpired", false);
    }

    public boolean isFinished() {
        return this.preferences.getBoolean("isFinished", false);
    }

    public boolean isFirstLaunch() {
        return this.preferences.getBoolean("isFirstLaunch", false);
    }

    public boolean isGpsSupported() {
        return this.preferences.getBoolean("isGpsSupported", false);
    }

    public boolean isInRide() {
        return this.preferences.getBoolean("isInRide", false);
    }

    public boolean isMaintenanceMode() {
        return this.preferences.getBoolean("isMaintenanceMode", false);
    }

    public boolean isMapEnabled() {
        return this.preferences.getBoolean("isMapEnabled", false);
    }

    public boolean isOffline() {
        return this.preferences.getBoolean("isOffline", false);
    }

    public boolean isPaidUser() {
        return this.preferences.getBoolean("isPaidUser", false);
    }

    public boolean isPaymentDefault() {
        return this.preferences.getBoolean("isPaymentDefault", false);
    }

    public boolean isPickupEnabled() {
        return isLimitItemValue();
    }

    public boolean isPremiumActive() {
        return isCarTypeSelectModeNotVertical();
    }

    public boolean isPromoAllowed() {
        return isWalletActive();
    }

    public boolean isPromoShown() {
        return this.preferences.getBoolean("isPromoShown", false);
    }

    public boolean isRegistered() {
        return this.preferences.getBoolean("isRegistered", false);
    }

    public boolean isRideActive() {
        return this.preferences.getBoolean("isRideActive", false);
    }

    /** The SOS button is on for passengers (the fleet's SOS setting). */
    public boolean isSafetyEnabled() {
        return isSosPassengerEnabled();
    }

    public boolean isSplitPaymentEnabled() {
        return this.preferences.getBoolean("isSplitPaymentEnabled", false);
    }

    public boolean isSuccessful() {
        return this.preferences.getBoolean("isSuccessful", false);
    }

    public boolean isSurveyDone() {
        return this.preferences.getBoolean("isSurveyDone", false);
    }

    public boolean isSyncEnabled() {
        return this.preferences.getBoolean("isSyncEnabled", false);
    }

    public boolean isTripOngoing() {
        return isHideFareOnPaxAppForAllCorporateBookings();
    }

    public boolean isTutorialDone() {
        return this.preferences.getBoolean("isTutorialDone", false);
    }

    public boolean isUpdateAvailable() {
        return this.preferences.getBoolean("isUpdateAvailable", false);
    }

    public boolean isUpdateRequired() {
        return this.preferences.getBoolean("isUpdateRequired", false);
    }

    public boolean isUserVerified() {
        return this.preferences.getBoolean("isUserVerified", false);
    }

    public boolean isVehicleReady() {
        return this.preferences.getBoolean("isVehicleReady", false);
    }

    public boolean isVersionSupported() {
        return this.preferences.getBoolean("isVersionSupported", false);
    }

    public boolean isWalletAvailable() {
        return this.preferences.getBoolean("isWalletAvailable", false);
    }

    public void setDarkMode(boolean state) {
        this.preferences.edit().putBoolean("darkMode", state).apply();
    }

    public void setRegion(String s) {
        this.preferences.edit().putString("region", s).apply();
    }

    public boolean shouldRemember(boolean state) {
        // Stores the choice with setRemember and then returns the same value it was given.
        setRemember(state);
        return state;
    }

    public String getBaseUrl() {
        // Takes the first element of the stored server config. A null array or an empty one
        // throws. getServer and getServerUrl both return this value.
        return getStoredFleets()[0];
    }

    public String getPaxUrl() {
        return getMenuApiUrl();
    }

    /** The socket client's settings: the stored MQTT ones, or none set (the polling socket then). */
    public MqttSettings.MqttConfig getClientConfig() {
        // Never returns null: when no MQTT config is stored, a newly built default config is
        // returned, so callers need no null check.
        MqttSettings.MqttConfig config = getMqttConfig();
        return config != null ? config : new MqttSettings.MqttConfig();
    }

    public TokenResponse getDetailAccountUser() {
        // Parses the stored addition string as JSON. A null or empty addition gives null rather
        // than an exception.
        return readJson(getAddition(), TokenResponse.class);
    }

    public String[] getFleetCodes() {
        // Indexes 0 to 4 hold the values saveRegionConfig wrote, in its parameter order. Each
        // entry is null while unset.
        return new String[]{this.preferences.getString("regionApiUrl", null), this.preferences.getString("regionSecret", null),
                this.preferences.getString("regionCountryCode", null), this.preferences.getString("regionAuthToken", null),
                this.preferences.getString("regionSelectionPayload", null)};
    }

    // A value kept in the preferences as Gson JSON; null while none is stored.
    private <T> T readPreference(String key, java.lang.reflect.Type type) {
        // Returns null while the key holds nothing. The cast to T is unchecked, so the caller's
        // declared type must match the type argument passed in.
        return readJson(this.preferences.getString(key, null), type);
    }

    private <T> T readJson(String json, java.lang.reflect.Type type) {
        // Null and empty strings both give null. Other text goes to a new Gson, and malformed JSON
        // makes Gson throw.
        return json == null || json.isEmpty() ? null : new com.google.gson.Gson().fromJson(json, type);
    }

    @Override
    public boolean updateBookStatus(String bookId, int status) {
        // Unlike the four-argument version, this one returns the DAO's boolean and accepts bookId
        // without a null check.
        return BookQueries.INSTANCE.updateBookStatus(getWritableDatabase(), bookId, status);
    }

    @Override
    public void updateStoppedDispatch(String bookId, boolean stopped) {
        BookQueries.INSTANCE.updateStoppedDispatch(getWritableDatabase(), bookId, stopped);
    }

    @Override
    public void updateMarketplace(String bookId, boolean marketplace) {
        BookQueries.INSTANCE.updateMarketplace(getWritableDatabase(), bookId, marketplace);
    }

    @Override
    public void updateDispatchTimeout(String bookId, boolean timeout) {
        // The key is plain concatenation. Booking B12 gives dispatchTimeoutB12, and a null bookId
        // gives dispatchTimeoutnull.
        this.preferences.edit().putBoolean("dispatchTimeout" + bookId, timeout).apply();
    }

    @Override
    public void updateReceipt(BookingReceipt receipt) {
        // Receipts are updated by saving again through ReceiptDao.saveReceipt, so the same
        // non-null check on the receipt applies.
        saveReceipt(receipt);
    }

    @Override
    public void setHasUnreadInbox(boolean unread) {
        this.preferences.edit().putBoolean("hasUnreadInbox", unread).apply();
    }

    @Override
    public void setHasExcessAmount(boolean excess) {
        this.preferences.edit().putBoolean("hasExcessAmount", excess).apply();
    }

    // A finished booking clears the chat cache once the device has marked it for cleanup.
    @Override
    public boolean needsCleanup() {
        return this.preferences.getBoolean("needsCleanup", false);
    }

    @Override
    public void cleanup() {
        // The message cache is cleared before the flag is reset. If the clear throws, the flag
        // stays true and the next needsCleanup check asks for the cleanup again.
        clearMessageCache();
        this.preferences.edit().putBoolean("needsCleanup", false).apply();
    }

    // A message the server keeps for the app under a key (keyLanguages); null when there is none.
    public PopUpModel getCustomMessage(String key) {
        // Scans the key-language list in order and returns the first message whose id equals the
        // key. A null list gives null, and a null key throws on the equals call.
        List<PopUpModel> messages = getKeyLanguages();
        if (messages != null) {
            for (PopUpModel message : messages) {
                if (key.equals(message.getId())) {
                    return message;
                }
            }
        }
        return null;
    }

    public boolean is24HourFormat() {
        return FleetInfoStore.instance.isFormat24Hour(getWritableDatabase());
    }

    // The names the view models read this store under (prefs()).

    public FleetInfo3.NotificationSettings bannerSetting() {
        return FleetInfoStore.instance.getPlaybackSetting(getWritableDatabase());
    }

    public PaymentCard2 defaultCard() {
        // Asks getDefaultCard with isActive false, the same as getCreditCard(false).
        return getCreditCard(false);
    }

    @Override
    public String getLanguage() {
        return UserCardDao.INSTANCE.getLanguage(getWritableDatabase());
    }

    public String getPreferredCurrency() {
        // Reads the currency top-up value, which setPreferredCurrency and saveCountry both write
        // and which logout and resetAll clear.
        return DeviceStore.instance.getCurrencyTopup(getWritableDatabase());
    }

    public void setPreferredCurrency(String currency) {
        DeviceStore.instance.saveCurrencyTopup(getWritableDatabase(), currency);
    }

    public PaymentCard getTipPaymentMethod() {
        return FleetInfoStore.instance.getTipPaymentMethod(getWritableDatabase());
    }

    public String getUnitDistance() {
        return FleetInfoStore.instance.getUnitDistance(getWritableDatabase());
    }

    public String imageServerUrl() {
        // Takes element 0 of the array that saveImageUrl fills, so it throws if that array is null
        // or empty.
        return getMapImageAndToken()[0];
    }

    public boolean isFormat24Hour() {
        return FleetInfoStore.instance.isFormat24Hour(getWritableDatabase());
    }

    public boolean isReferralEnabled() {
        return FleetInfoStore.instance.isReferralEnabled(getWritableDatabase());
    }

    public FleetInfo3.ReferralSetting referralSetting() {
        return getReferralSetting();
    }

    public String userId() {
        return getUserId();
    }

    public String userName() {
        return getUserName();
    }

    @Override
    public FleetInfo3.TripSettings getTripSettings() {
        return getDisplayLocation();
    }

    @Override
    public UserInfo getCurrentAccount() {
        // Same as getUserInfo, so the fleet info attached from the preferences comes with it.
        return getUserInfo();
    }

    public Integer getPendingCount() {
        return this.preferences.contains("pendingCount") ? this.preferences.getInt("pendingCount", 0) : null;
    }

    public boolean isOnline() {
        return this.preferences.getBoolean("isOnline", false);
    }

    public FleetInfo2.MenuApi getMenuApi() {
        return FleetInfoStore.instance.getMenuId(getWritableDatabase());
    }

    // The map provider a place is looked up with (Location2.from): the fleet's map tile, 0 for google, 1 for another.
    public Integer getSource() {
        // The boxed Integer from the store is passed through unchanged, so callers must handle
        // null as well as the two values.
        return FleetInfoStore.instance.isNonGoogleMapTile(getWritableDatabase());
    }
}
