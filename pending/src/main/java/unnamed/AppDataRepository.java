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
 * Single app-wide store that fronts the SQLCipher database and one private SharedPreferences file.
 * Each method fetches the database handle from the helper per call and does not keep it, so every
 * call goes through databaseHelper. Reads use the writable handle too.
 */
@Singleton
public final class AppDataRepository implements AppDataSource {

    public final SqlCipherHelper databaseHelper;
    public final SharedPreferences preferences;

    @Inject
    public AppDataRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Preconditions.checkNotNull(context, "mContext cannot be null", new Object[0]);
        // The helper must be assigned before the legacy migration below, because the migration
        // writes through getWritableDatabase(), which reads this field.
        SqlCipherHelper sqlCipherHelperD = new SqlCipherHelper(context);
        this.databaseHelper = sqlCipherHelperD;
        // Mode 0 is Context.MODE_PRIVATE. The per-user and per-booking flags further down all live
        // in this one file.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Cabline", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026p\", Context.MODE_PRIVATE)");
        this.preferences = sharedPreferences;
        // Move the user kept in the legacy database into the current one, then drop the legacy file
        if (context.getDatabasePath("Cabline.db").exists()) {
            // The legacy user database is opened writable even though it is only read and then
            // deleted.
            OldUserDatabaseHelper oldUserDatabaseHelper = new OldUserDatabaseHelper(context);
            UserInfo userInfo = UserCardDao.INSTANCE.getUserInfoUnencrypted(oldUserDatabaseHelper.getWritableDatabase());
            if (userInfo != null) {
                // A legacy file with no user row is still deleted below, so an empty legacy
                // database just disappears.
                UserCardDao.INSTANCE.saveFullUserInfo(getWritableDatabase(), userInfo);
            }
            // Deleting only after the copy makes the migration run at most once. If reading or
            // saving throws, this line is skipped, the file stays, and the next construction
            // retries.
            context.deleteDatabase("Cabline.db");
        }
        // Same for the data kept in the legacy device database
        if (context.getDatabasePath("device.db").exists()) {
            // Opened readable, unlike the legacy user database above. It only needs to be read
            // before being deleted.
            SQLiteOpenHelper oldDeviceDatabaseHelper = new OldDeviceDatabaseHelper(context);
            OldDeviceDatabaseHelper.Companion deviceDataReader = OldDeviceDatabaseHelper.Companion;
            SQLiteDatabase readableDatabase = oldDeviceDatabaseHelper.getReadableDatabase();
            Intrinsics.checkNotNullExpressionValue(readableDatabase, "mOldDeviceDB.readableDatabase");
            // Whatever the reader returns, null included, is passed on to saveFleetCode unchanged.
            // This method does no check of its own.
            String fleetCode = deviceDataReader.readDeviceData(readableDatabase);
            DeviceStore.instance.saveFleetCode(getWritableDatabase(), fleetCode);
            // Same rule as the user migration: the file is deleted only after the fleet code has
            // been saved.
            context.deleteDatabase("device.db");
        }
    }

    public void setFleetLevel(int level) {
        TripStateDao.INSTANCE.setFleetLevel(getWritableDatabase(), level);
    }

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

    public void savePaymentResponse(ApiResponse model) {
        Intrinsics.checkNotNullParameter(model, "model");
        UserCardDao.INSTANCE.saveCardModelList(getWritableDatabase(), model);
    }

    public String getCurrencyIso() {
        return FleetInfoStore.instance.getCurrencyIso(getWritableDatabase());
    }

    public String[] getPhoneAndCountry() {
        return DeviceStore.instance.getPhoneAndCountry(getWritableDatabase());
    }

    public boolean isDispatchImmediate() {
        return UserCardDao.INSTANCE.isDispatchImmediate(getWritableDatabase());
    }

    public void setLocationMode(Integer mode) {
        UserCardDao.INSTANCE.setLocationMode(getWritableDatabase(), mode);
    }

    public void saveTokenMapProvider(String tokenMapProvider) {
        Intrinsics.checkNotNullParameter(tokenMapProvider, "tokenMapProvider");
        DeviceStore.instance.saveMapToken(getWritableDatabase(), tokenMapProvider);
    }

    public String getSosNumber() {
        return DeviceStore.instance.getSosNumber(getWritableDatabase());
    }

    public FleetInfo3.RatingSetting getRatingSetting() {
        return FleetInfoStore.instance.getRatingSetting(getWritableDatabase());
    }

    public boolean isDebugMode() {
        return TripStateDao.INSTANCE.isDebugMode(getWritableDatabase());
    }

    public void setMessageStatus(String messagesId, int status) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        BookQueries.INSTANCE.setMessageStatus(getWritableDatabase(), messagesId, status);
    }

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

    public boolean hasUserId() {
        return UserCardDao.INSTANCE.hasUserId(getWritableDatabase());
    }

    public void updateUserInfo(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        UserCardDao.INSTANCE.saveUserInfo(getWritableDatabase(), userInfo);
    }

    public void saveId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        DeviceStore.instance.saveId(getWritableDatabase(), id);
    }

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

    public void updateBookStatus(String bookId, int status, String cities, String corporateId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.updateBookStatus(getWritableDatabase(), bookId, status, cities, corporateId);
    }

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

    public void saveAvatarUrl(String avatarUrl) {
        UserCardDao.INSTANCE.updateAvatar(getWritableDatabase(), avatarUrl);
    }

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

    public void setReferral(Referral referral) {
        Intrinsics.checkNotNullParameter(referral, "referral");
        FleetInfoStore.instance.storeReferralInfoModel(getWritableDatabase(), referral);
    }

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

    public void setRideResponse(ReferralResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        FleetInfoStore.instance.storeReferralModel(getWritableDatabase(), response);
    }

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

    public void setNotificationsEnabled(boolean enabled) {
        DeviceStore.instance.saveShareLocation(getWritableDatabase(), enabled);
    }

    /**
     * Sets the flag read by consumeRemindNewFleet(). It is not keyed by user, so it applies to
     * whoever is signed in next.
     */
    public void setRemindNewFleet(boolean remind) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read right after this already sees the new value.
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
     * Read-and-clear. It returns true at most once for each setRemindNewFleet(true), and false
     * when the flag was never set.
     */
    public boolean consumeRemindNewFleet() {
        boolean z = this.preferences.getBoolean("remindNewFleet", false);
        // The flag is only reset when it was set, so a false read costs no preference write.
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

    public void setPageIndex(int status) {
        UserCardDao.INSTANCE.setTips(getWritableDatabase(), status);
    }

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
     * Wallet selection is stored per user. The key is the prefix plus the current user id, for
     * example "saveSelectWallet" + "42" gives "saveSelectWallet42". With no saved choice it
     * defaults to true.
     */
    public boolean shouldSelectWallet() {
        String sUserId = UserCardDao.INSTANCE.getUserId(getWritableDatabase());
        // stringPlus concatenates the id as text, so a null id yields the key
        // "saveSelectWalletnull", which is one key shared by every state without a user id.
        return this.preferences.getBoolean(Intrinsics.stringPlus("saveSelectWallet", sUserId), true);
    }

    public void setBookProgress(String bookId, int progress) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        BookQueries.INSTANCE.setBookProgress(getWritableDatabase(), bookId, progress);
    }

    /**
     * Stores a full login payload in four steps: fleet info, then the user's referral, then the
     * user, then the addresses. Each step is its own DAO call and nothing here wraps them in one
     * transaction. If a later step throws, the earlier writes have already been made.
     */
    public void saveFleetInfoAndUser(UserInfo userInfo) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        // The payload must carry fleet info. checkNotNull throws a NullPointerException before
        // anything is written when it is missing.
        FleetInfo3 it = userInfo.getFleetInfo();
        Intrinsics.checkNotNull(it);
        // Google keys, pax referral and translation come on UserInfo, not on the fleet object.
        // They are copied onto it so saveFleetInfo stores them with the rest of the fleet data.
        // This mutates the object held by userInfo.
        it.setGoogleKeys(userInfo.getGoogleKeys());
        it.setPaxReferral(userInfo.getPaxReferral());
        it.setTranslation(userInfo.getTranslation());
        FleetInfoStore.instance.saveFleetInfo(getWritableDatabase(), it);
        EditedCode referralInfo = userInfo.getReferralInfo();
        // A payload without referral info leaves any previously stored user referral in place
        // rather than clearing it.
        if (referralInfo != null) {
            FleetInfoStore.instance.setUserReferralModel(getWritableDatabase(), referralInfo);
        }
        // Goes through the same full save as the legacy migration in the constructor.
        UserCardDao.INSTANCE.saveFullUserInfo(getWritableDatabase(), userInfo);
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

    public PaymentCard2 getCreditCard(boolean isActive) {
        return UserCardDao.INSTANCE.getDefaultCard(getWritableDatabase(), isActive);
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
     * Defaults to true until hideToolTip() stores false under the same per-user key. Both build
     * the key from the user id read at call time, so they only match while the same user is
     * stored.
     */
    public boolean shouldShowToolTip() {
        String sUserId = UserCardDao.INSTANCE.getUserId(getWritableDatabase());
        return this.preferences.getBoolean(Intrinsics.stringPlus("isShowToolTip", sUserId), true);
    }

    /**
     * Clears rating, top-up currency and share-location before closing the database. These writes
     * go through getWritableDatabase(), so they must come before closeDatabase().
     */
    public void logout(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        DeviceStore.instance.clearRating(getWritableDatabase());
        DeviceStore.instance.clearCurrencyTopup(getWritableDatabase());
        DeviceStore.instance.saveShareLocation(getWritableDatabase(), false);
        // Unlike resetAll(), logout closes the database. Any further call here goes through
        // databaseHelper.getDatabase() again.
        this.databaseHelper.closeDatabase();
        AnalyticsTracker.INSTANCE.reset();
        LoginManager.getInstance().logOut();
    }

    public boolean isMultiGateway() {
        return FleetInfoStore.instance.isMultiGateway(getWritableDatabase());
    }

    /**
     * One-shot per user: the first call returns true and stores false under
     * "showAdjustFareToolTip" + user id, and every later call for that user returns false.
     */
    public boolean shouldShowAdjustFareToolTip() {
        // The key is built once and reused for both the read and the write, so both use the same
        // user id even if it changes in between.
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

    @Override
    public String getAccessToken() {
        return DeviceStore.instance.getAccessToken(getWritableDatabase());
    }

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
     * Besides updating the book tables, this drops the per-booking face-mask flag so the
     * preference file does not keep one key per removed booking.
     */
    @Override
    public void removeBook(String bookID) {
        Intrinsics.checkNotNullParameter(bookID, "bookID");
        BookQueries.INSTANCE.onBookRemoved(getWritableDatabase(), bookID);
        String string = Intrinsics.stringPlus("firstFaceMaskWarning", bookID);
        // After this removal, shouldShowFaceMaskWarning for the same id returns true again,
        // because the key is absent and the default is true.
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

    public void deleteCreditCard(PaymentCard2 creditCard) {
        Intrinsics.checkNotNullParameter(creditCard, "creditCard");
        // The next local card, if any, becomes the default when the deleted one was.
        String newLocalToken = "";
        for (PaymentCard2 card : UserCardDao.INSTANCE.getAllCards(getWritableDatabase(), false)) {
            if (!Intrinsics.areEqual(card.getLocalToken(), creditCard.getLocalToken())) {
                newLocalToken = card.getLocalToken();
                break;
            }
        }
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
        return UserCardDao.INSTANCE.getUserInfo(getWritableDatabase());
    }

    /**
     * One-shot per booking: returns true the first time it is asked for a booking id, then false
     * until removeBook clears the key. The key is, for example, "firstFaceMaskWarning" + "B17" =
     * "firstFaceMaskWarningB17".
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

    public List<Booking> getBookHistory(int offset, int limit) {
        return BookQueries.INSTANCE.getBookHistory(getWritableDatabase(), offset, limit);
    }

    public String getWebsite() {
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

    public List<PaymentCard> getPaymentCards() {
        return UserCardDao.INSTANCE.getPaymentCards(getWritableDatabase());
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
        return UserCardDao.INSTANCE.getPasswordFlag(getWritableDatabase());
    }

    /**
     * Resets the same three device values as logout(), and also clears the trip state. It keeps
     * the database open and leaves user and fleet data as they are.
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
    public Receipt getReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return ReceiptDao.INSTANCE.getReceipt(getWritableDatabase(), bookId);
    }

    public boolean isPreloaded() {
        return FleetInfoStore.instance.isPreloaded(getWritableDatabase());
    }

    /**
     * Returns the SQLCipher database, not the platform SQLiteDatabase imported above. Every
     * accessor in this class calls it once per operation, and saveFleetInfoAndUser calls it once
     * per step.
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

    /**
     * Writes the per-user key read by shouldSelectWallet(). If no user id is stored, the choice
     * lands under the shared "saveSelectWalletnull" key.
     */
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
    public void saveReceipt(Receipt receipt) {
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

    public void setBookEta(String bookId, int status, BookETA bookETA) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(bookETA, "bookETA");
        BookQueries.INSTANCE.setBookEta(getWritableDatabase(), bookId, status, bookETA);
    }

    @Override
    public boolean isBookSaved(Booking book) {
        Intrinsics.checkNotNullParameter(book, "book");
        return BookQueries.INSTANCE.isBookSaved(getWritableDatabase(), book);
    }

    public UserInfo.ConfigFlag getPartialPayment() {
        return UserCardDao.INSTANCE.getPartialPayment(getWritableDatabase());
    }

    public SupportSocialSetting.Contact getSupportContact() {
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

    public ArrayList<PaymentCard2> getCardList(boolean reload) {
        return UserCardDao.INSTANCE.getAllCards(getWritableDatabase(), reload);
    }

    public ArrayList<ChatMessage> getMessages(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return BookQueries.INSTANCE.getMessages(getWritableDatabase(), bookId);
    }

    /**
     * Hides the tooltip only for the user id stored at this moment. Another user keeps the default
     * of true.
     */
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
        // This is Kotlin's synthetic default-arguments entry point. The mask 8 is bit 3 set, which
        // marks the fourth parameter as defaulted, so the false passed before it is ignored and
        // the callee's own default is used. The trailing null is the unused marker argument that
        // this entry point takes.
        UserCardDao.setDefaultLocalCard$default(UserCardDao.INSTANCE, getWritableDatabase(), this.preferences, localToken, false, 8, null);
    }

    /**
     * The returned boolean comes straight from the DAO. This method adds no meaning of its own.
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

    /**
     * Like the other card calls, this passes the preference store so the DAO can update it
     * together with the database.
     */
    public void setLocalToken(String localToken) {
        Intrinsics.checkNotNullParameter(localToken, "localToken");
        UserCardDao.INSTANCE.setDefaultCrossCard(getWritableDatabase(), this.preferences, localToken);
    }

    public void saveUserInfoFromResponse(ApiResponse response) {
        Intrinsics.checkNotNullParameter(response, "response");
        net.sqlcipher.database.SQLiteDatabase database = getWritableDatabase();
        ArrayList<PaymentCard2> cards = response.getCards();
        // A response without a card list is passed on as an empty list, so the DAO always gets a
        // non-null list, even when no cards come back.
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
        return FleetInfoStore.instance.getCorporateInfo(getWritableDatabase());
    }

    public boolean isEmailVerified() {
        return UserCardDao.INSTANCE.isEmailVerified(getWritableDatabase());
    }

    public void setFleetId(String fleetId) {
        Intrinsics.checkNotNullParameter(fleetId, "fleetId");
        DeviceStore.instance.saveFleetId(getWritableDatabase(), fleetId);
    }
}
