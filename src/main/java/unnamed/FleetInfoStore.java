/*
 * Keeps one fleet's configuration in a FleetInfo table of an SQLCipher database, next to
 * PaymentMethod and Currency tables, and reads single settings back. saveFleetInfo flattens a
 * FleetInfo3 into columns: plain values as they are, flags as 1/0 integers or as the text
 * "true"/"false", and nested settings as Gson JSON. It writes the FleetInfo row first and then
 * replaces the payment-method and currency rows. Each reader runs its own query, looks only at the
 * first row, closes its cursor and falls back to false, 0, "", null or an empty list when no row
 * or no value is there. JSON readers parse the text back with Gson, the generic lists through the
 * small TypeToken subclasses. The caller passes in an open database on every call, and the object
 * keeps no fields apart from its two references to itself.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import net.sqlcipher.database.SQLiteDatabase;

public final class FleetInfoStore {
    /**
     * Shared instance; the loops below reach cursorToPaymentMethod and cursorToCurrency through
     * it.
     */
    public static final FleetInfoStore INSTANCE = new FleetInfoStore();
    /**
     * A second static name that holds the same object as INSTANCE.
     */
    public static final FleetInfoStore instance = INSTANCE;

    /**
     * Writes every fleet setting into the FleetInfo row, then refreshes the child tables. A column
     * that is put only under a condition (a null or empty source) is left out of the update, so
     * the row keeps the value it had; a column that is put unconditionally is overwritten each
     * time. For example, a fleet whose country code comes back empty keeps the code that
     * upsertFleetBasicInfo stored before.
     */
    public final void saveFleetInfo(SQLiteDatabase db, FleetInfo3 fleetInfo) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(fleetInfo, "fleetInfo");
        ContentValues contentValues = new ContentValues();
        if (fleetInfo.getFounderFund() != null) {
            // Nested settings are stored as Gson JSON text; each reader further down parses its
            // column back into the matching model type.
            contentValues.put("founderFundSetting", new Gson().toJson(fleetInfo.getFounderFund()));
        }
        if (fleetInfo.getMenuAPI() != null) {
            contentValues.put("menuId", new Gson().toJson(fleetInfo.getMenuAPI()));
        }
        // Plain string and number columns are copied as they are; a null getter result stores SQL
        // NULL in that column.
        contentValues.put("logo", fleetInfo.getLogo());
        contentValues.put("website", fleetInfo.getWebsite());
        contentValues.put("name", fleetInfo.getName());
        contentValues.put("phone", fleetInfo.getPhone());
        contentValues.put("unitDistance", fleetInfo.getUnitDistance());
        contentValues.put("maximumBookAhead", Integer.valueOf(fleetInfo.getMaximumBookAhead()));
        // These flags are stored as the integers 1 and 0, and their readers test getInt(0) > 0, so
        // the writer and the reader must keep the same encoding.
        contentValues.put("requiredDestination", Integer.valueOf(fleetInfo.getRequiredDestination() ? 1 : 0));
        contentValues.put("contactLessChange", Integer.valueOf(fleetInfo.getContactLessChange() ? 1 : 0));
        contentValues.put("allowCreateBookingEstimateGtBalance", Integer.valueOf(fleetInfo.getAllowCreateBookingEstimateGtBalance() ? 1 : 0));
        contentValues.put("allowPaxCreateBookingEstimateGtBalance", Integer.valueOf(fleetInfo.getAllowPaxCreateBookingEstimateGtBalance() ? 1 : 0));
        contentValues.put("allowPaxCreateBookingWhenWalletIsZero", Integer.valueOf(fleetInfo.getAllowPaxCreateBookingWhenWalletIsZero() ? 1 : 0));
        contentValues.put("forceCreditCardToCreateBooking", Integer.valueOf(fleetInfo.getForceCreditCardToCreateBooking() ? 1 : 0));
        contentValues.put("creditExcessFlow", Integer.valueOf(fleetInfo.getCreditExcessFlow() ? 1 : 0));
        contentValues.put("tipActive", Integer.valueOf(fleetInfo.getTipActive() ? 1 : 0));
        contentValues.put("superApp", Integer.valueOf(fleetInfo.getSuperApp() ? 1 : 0));
        contentValues.put("capitalLetter", Integer.valueOf(fleetInfo.getCapitalLetter() ? 1 : 0));
        contentValues.put("oneActiveOnDemandBooking", Integer.valueOf(fleetInfo.getOneActiveOnDemandBooking() ? 1 : 0));
        contentValues.put("homeHeading", fleetInfo.getHomeHeading());
        // googleAddress and drvRating are plain integers, not flags; getGoogleAddress and
        // getRatingSetting hand them back unchanged.
        contentValues.put("googleAddress", Integer.valueOf(fleetInfo.getGoogleAddress()));
        // Unlike the integer flags, format24Hour and the later string flags are stored as the text
        // true or false. Their readers compare the text with "true", so writing 1 here would read
        // back as false.
        contentValues.put("format24Hour", fleetInfo.getFormat24Hour() ? "true" : "false");
        contentValues.put("showTrackLink", Integer.valueOf(fleetInfo.getShowTrackLink() ? 1 : 0));
        contentValues.put("remindRateApp", Integer.valueOf(fleetInfo.getRemindRateApp() ? 1 : 0));
        contentValues.put("cashExcessFlow", Integer.valueOf(fleetInfo.getCashExcessFlow() ? 1 : 0));
        // The wrong-passenger flag is stored in a column named wrongPsg, so any query on it has to
        // use that name.
        contentValues.put("wrongPsg", Integer.valueOf(fleetInfo.getWrongPax() ? 1 : 0));
        contentValues.put("carTypeInfo", Integer.valueOf(fleetInfo.getCarTypeInfo() ? 1 : 0));
        contentValues.put("showCompany", Integer.valueOf(fleetInfo.getShowCompany() ? 1 : 0));
        contentValues.put("drvRating", Integer.valueOf(fleetInfo.getDrvRating()));
        contentValues.put("carRating", Integer.valueOf(fleetInfo.getCarRating() ? 1 : 0));
        // These JSON columns are written even when the getter returns null. Gson turns null into
        // the text null, which passes the emptiness checks in the readers and parses back to null,
        // so the reader still gets null.
        contentValues.put("referralFleet", new Gson().toJson(fleetInfo.getReferral()));
        contentValues.put("intercityActive", new Gson().toJson(fleetInfo.getIntercity()));
        contentValues.put("deliveryActive", new Gson().toJson(fleetInfo.getDelivery()));
        contentValues.put("transportActive", new Gson().toJson(fleetInfo.getTransport()));
        contentValues.put("foodActive", new Gson().toJson(fleetInfo.getFood()));
        // The limitItemValue flag uses the string encoding; isLimitItemValue compares it with
        // "true".
        contentValues.put("limitItemValue", fleetInfo.getLimitItemValue() ? "true" : "false");
        contentValues.put("limitItemByCurrencies", new Gson().toJson(fleetInfo.getLimitItemByCurrencies()));
        contentValues.put("martActive", new Gson().toJson(fleetInfo.getMart()));
        contentValues.put("referralDomain", fleetInfo.getReferralDomain());
        contentValues.put("voipSetting", new Gson().toJson(fleetInfo.getVoip()));
        contentValues.put("showEstimatedFare", Integer.valueOf(fleetInfo.getShowEstimatedFare() ? 1 : 0));
        contentValues.put("remindPaxToRate", Integer.valueOf(fleetInfo.getRemindPaxToRate() ? 1 : 0));
        contentValues.put("isPartyLoc", fleetInfo.getPartyLoc() ? "true" : "false");
        contentValues.put("dispatch3rd", fleetInfo.getDispatch3rd() ? "true" : "false");
        contentValues.put("multiGateway", fleetInfo.getMultiGateway() ? "true" : "false");
        contentValues.put("oneTapRideToCreateBooking", fleetInfo.getOneTapRideToCreateBooking() ? "true" : "false");
        contentValues.put("simpleMenu", fleetInfo.getSimpleMenu() ? "true" : "false");
        contentValues.put("lockPickupPoint", fleetInfo.getLockPickupPoint() ? "true" : "false");
        contentValues.put("bookNowLabel", fleetInfo.getBookNowLabel());
        contentValues.put("bookLaterLabel", fleetInfo.getBookLaterLabel());
        contentValues.put("timezone", fleetInfo.getTimezone());
        contentValues.put("additionalFees", Integer.valueOf(fleetInfo.getAdditionalFees()));
        // The four identity fields are put only when they are non-empty, so an empty value keeps
        // the stored one instead of blanking it. The getters are called without a null check, so
        // each must return a non-null string.
        if (fleetInfo.getCountryCode().length() > 0) {
            // The column really is named getCountryCode; upsertFleetBasicInfo writes the same
            // name.
            contentValues.put("getCountryCode", fleetInfo.getCountryCode());
        }
        if (fleetInfo.getCountry().length() > 0) {
            contentValues.put("countryName", fleetInfo.getCountry());
        }
        if (fleetInfo.getBrandName().length() > 0) {
            contentValues.put("brandName", fleetInfo.getBrandName());
        }
        if (fleetInfo.getFleetToken().length() > 0) {
            contentValues.put("fleetToken", fleetInfo.getFleetToken());
        }
        // Place keys go into the p-prefixed columns and the other keys into the unprefixed ones;
        // getGoogleKeys reads all six back. A null setting, or a null half of it, leaves those
        // columns as they were.
        FleetInfo3.GoogleKeySetting googleKeySetting = fleetInfo.getGoogleKey();
        if (googleKeySetting != null) {
            if (googleKeySetting.getPlace() != null) {
                contentValues.put("pGoogleKey", googleKeySetting.getPlace().getKey());
                contentValues.put("pClientId", googleKeySetting.getPlace().getClientId());
                contentValues.put("pSecretKey", googleKeySetting.getPlace().getPrivateKey());
            }
            if (googleKeySetting.getOther() != null) {
                contentValues.put("googleKey", googleKeySetting.getOther().getKey());
                contentValues.put("clientId", googleKeySetting.getOther().getClientId());
                contentValues.put("secretKey", googleKeySetting.getOther().getPrivateKey());
            }
        }
        // A null label is written as SQL NULL, which getWaitingForProcessLabel then returns as
        // null.
        contentValues.put("waitingForProcessLabel", fleetInfo.getWaitingForProcessLabel());
        contentValues.put("aboutSetting", new Gson().toJson(fleetInfo.getAbout()));
        // Rounding is written only when present, because getRoundingByCurrency dereferences the
        // parsed object without a null check.
        if (fleetInfo.getRounding() != null) {
            contentValues.put("rounding", new Gson().toJson(fleetInfo.getRounding()));
        }
        contentValues.put("walletSettingModel", new Gson().toJson(fleetInfo.getPaxCreditWallet()));
        contentValues.put("outstandingSetting", new Gson().toJson(fleetInfo.getOutstandingPayment()));
        contentValues.put("tipPaymentMethod", new Gson().toJson(fleetInfo.getTipPaymentMethod()));
        contentValues.put("tipDefaultValues", new Gson().toJson(fleetInfo.getTipDefaultValues()));
        contentValues.put("appShortcuts", new Gson().toJson(fleetInfo.getAppShortcuts()));
        contentValues.put("SOSDefault", new Gson().toJson(fleetInfo.getSOS()));
        contentValues.put("SyncPaxProfile", new Gson().toJson(fleetInfo.getSyncPaxProfile()));
        if (fleetInfo.getAdditionalService() != null) {
            contentValues.put("additionalService", new Gson().toJson(fleetInfo.getAdditionalService()));
        }
        if (fleetInfo.getGeneralSetting() != null) {
            contentValues.put("generalSetting", new Gson().toJson(fleetInfo.getGeneralSetting()));
        }
        if (fleetInfo.getLimitPOBDistance() != null) {
            contentValues.put("limitPOBDistance", new Gson().toJson(fleetInfo.getLimitPOBDistance()));
        }
        if (fleetInfo.getMaskedPhoneNumber() != null) {
            contentValues.put("maskedPhoneNumber", new Gson().toJson(fleetInfo.getMaskedPhoneNumber()));
        }
        if (fleetInfo.getServiceTypes() != null) {
            contentValues.put("serviceTypes", new Gson().toJson(fleetInfo.getServiceTypes()));
        }
        if (fleetInfo.getPaxReferral() != null) {
            contentValues.put("paxReferral", new Gson().toJson(fleetInfo.getPaxReferral()));
        }
        if (fleetInfo.getTranslation() != null) {
            contentValues.put("translationSetting", new Gson().toJson(fleetInfo.getTranslation()));
        }
        if (fleetInfo.getFaceMaskAuth() != null) {
            contentValues.put("faceMaskAuth", new Gson().toJson(fleetInfo.getFaceMaskAuth()));
        }
        if (fleetInfo.getPlaybackSetting() != null) {
            contentValues.put("playbackSetting", new Gson().toJson(fleetInfo.getPlaybackSetting()));
        }
        if (fleetInfo.getEvent() != null) {
            contentValues.put("eventSetting", new Gson().toJson(fleetInfo.getEvent()));
        }
        // The support email is kept in its own column; getSupportSocial copies it back into the
        // parsed social-support object.
        contentValues.put("fleet_email_support", fleetInfo.getEmailSupport());
        if (fleetInfo.getSupportSocial() != null) {
            contentValues.put("fleet_support_social", new Gson().toJson(fleetInfo.getSupportSocial()));
        }
        // getCarTypeSetting and isCarTypeSelectModeNotVertical read this mode back as plain text.
        contentValues.put("carTypeSelectMode", fleetInfo.getCarTypeSelectMode());
        // When the fleet data was last written (getFleetUpdatedTime).
        contentValues.put("updatedTime", System.currentTimeMillis());
        // The map setting is written only when present; isNonGoogleMapTile and getMapSetting treat
        // a missing value as no setting.
        if (fleetInfo.getMap() != null) {
            contentValues.put("mapSetting", new Gson().toJson(fleetInfo.getMap()));
        }
        if (fleetInfo.getSocialSetting() != null) {
            contentValues.put("socialSetting", new Gson().toJson(fleetInfo.getSocialSetting()));
        }
        // FleetInfo is used as a single row. The update has no WHERE clause and changes whatever
        // row exists; only when no row changed is a first row inserted.
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
        // The child tables are rewritten after the row. A null list leaves the stored payment
        // methods alone, while an empty list clears them all.
        if (fleetInfo.getPaymentClearanceHouses() != null) {
            List<PaymentMethod> paymentClearanceHouses = fleetInfo.getPaymentClearanceHouses();
            Intrinsics.checkNotNull(paymentClearanceHouses);
            savePaymentMethods(db, paymentClearanceHouses);
        }
        // Currencies follow the same rule: null keeps the table, and an empty list empties it.
        if (fleetInfo.getCurrencies() != null) {
            List<Currency2> currencies = fleetInfo.getCurrencies();
            Intrinsics.checkNotNull(currencies);
            saveCurrencies(db, currencies);
        }
    }

    /**
     * Returns the ISO code from the first row of Currency, or null when the table is empty. With
     * no ORDER BY, several stored currencies give whichever row the query happens to return first.
     */
    public final String getCurrencyIso(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT C_iso FROM Currency", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return string;
    }

    /**
     * Returns "" when no FleetInfo row exists, null when the fleet has no label (the caller shows its own text).
     */
    public final String getWaitingForProcessLabel(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT waitingForProcessLabel FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return string;
    }

    /**
     * Reads the generalSetting JSON, parses it as FleetInfo3.DriverInfo and returns one flag. No
     * row, a NULL or empty column, or JSON that parses to null all give false. The flag readers
     * below repeat the same read, parse and pick steps, and each one runs its own query and parse.
     */
    public final boolean isGenderRequireInPaxApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getGenderRequireInPaxApp();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read as isGenderRequireInPaxApp, returning the advanceInfoCorp flag;
     * false when no settings are stored.
     */
    public final boolean isAdvanceInfoCorp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getAdvanceInfoCorp();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the regAsCorpTraveler flag; false when no settings are
     * stored.
     */
    public final boolean isRegAsCorpTraveler(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getRegAsCorpTraveler();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the switchMapProvider flag; false when no settings are
     * stored.
     */
    public final boolean isSwitchMapProvider(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getSwitchMapProvider();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the compulsory national-id flag; false when no settings
     * are stored.
     */
    public final boolean isCompulsoryIdNationalIcInPaxApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getCompulsoryIdNationalIcInPaxApp();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the compulsory national-id-document flag; false when no
     * settings are stored.
     */
    public final boolean isCompulsoryNationalIcDocumentInPaxApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getCompulsoryNationalIcDocumentInPaxApp();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, but this flag is a nullable Boolean. A setting that is missing
     * from the JSON gives false, just as a missing row does.
     */
    public final boolean isAutoTranslation(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                // The flag is unboxed only when it is non-null; a null Boolean becomes false.
                Boolean autoTranslation = driverInfo.getAutoTranslation();
                result = autoTranslation == null ? false : autoTranslation.booleanValue();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Nullable flag from generalSetting; both a null value and no settings give false.
     */
    public final boolean isShowFareBreakdown(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                Boolean showFareBreakdown = driverInfo.getShowFareBreakdown();
                result = showFareBreakdown == null ? false : showFareBreakdown.booleanValue();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the corporate-booking hide-fare flag; false when no
     * settings are stored.
     */
    public final boolean isHideFareOnPaxAppForAllCorporateBookings(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getHideFareOnPaxAppForAllCorporateBookings();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Nullable intercity flag from generalSetting; a null value gives false.
     */
    public final boolean isIntercityShowRequestTabOnDriverApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                Boolean intercityShowRequestTabOnDriverApp = driverInfo.getIntercityShowRequestTabOnDriverApp();
                result = intercityShowRequestTabOnDriverApp == null ? false : intercityShowRequestTabOnDriverApp.booleanValue();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Nullable markupPrice flag from generalSetting; both a null value and missing settings give
     * false.
     */
    public final boolean isMarkupPrice(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                Boolean markupPrice = driverInfo.getMarkupPrice();
                result = markupPrice == null ? false : markupPrice.booleanValue();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Same generalSetting read, returning the promoForVerifiedPax flag; false when no settings are
     * stored.
     */
    public final boolean isPromoForVerifiedPax(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getPromoForVerifiedPax();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no general settings are stored; otherwise it returns the intercity trip
     * time range taken from the parsed settings.
     */
    public final Double getIntercityTripTimeRange(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo3.DriverInfo driverInfo = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
        }
        cursor.close();
        // The cursor is closed before the result is picked, so the early null return leaves no
        // cursor open.
        if (driverInfo == null) {
            return null;
        }
        return driverInfo.getIntercityTripTimeRange();
    }

    /**
     * Returns null when no general settings are stored; otherwise it returns the start-trip-before
     * time from the parsed settings.
     */
    public final Integer getDriverStartTripBeforeSetTime(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo3.DriverInfo driverInfo = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
        }
        cursor.close();
        if (driverInfo == null) {
            return null;
        }
        return driverInfo.getDriverStartTripBeforeSetTime();
    }

    /**
     * Always returns a Pair. Both halves are null when no settings are stored; otherwise they hold
     * the working-time start and end from the settings.
     */
    public final Pair<String, String> getWorkingTimeRange(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        FleetInfo3.DriverInfo driverInfo = null;
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
        }
        cursor.close();
        return new Pair<>(driverInfo == null ? null : driverInfo.getWorkingTimeFrom(), driverInfo != null ? driverInfo.getWorkingTimeTo() : null);
    }

    /**
     * String-encoded flag: true only when the stored text equals "true". NULL, "false" or no row
     * give false.
     */
    public final boolean isOneTapRideToCreateBooking(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT oneTapRideToCreateBooking FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * String-encoded flag, true only for the stored text "true".
     */
    public final boolean isSimpleMenu(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT simpleMenu FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * String-encoded flag, true only for the stored text "true".
     */
    public final boolean isLockPickupPoint(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT lockPickupPoint FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * No row gives false, but a row whose mode is NULL or anything other than "vertical" gives
     * true. For example "grid" returns true and "vertical" returns false.
     */
    public final boolean isCarTypeSelectModeNotVertical(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT carTypeSelectMode FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            result = !Intrinsics.areEqual(string, "vertical");
        }
        cursor.close();
        return result;
    }

    /**
     * Returns "" when no row exists. A row whose unitDistance is NULL makes the Kotlin not-null
     * check throw, so the column must hold a value before this is called.
     */
    public final String getUnitDistance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT unitDistance FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        Intrinsics.checkNotNullExpressionValue(string, "unit");
        return string;
    }

    /**
     * Same rule as getUnitDistance: "" when there is no row, and the check throws when the row's
     * timezone is NULL.
     */
    public final String getTimezone(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT timezone FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        Intrinsics.checkNotNullExpressionValue(string, "unit");
        return string;
    }

    /**
     * Parses menuId into FleetInfo2.MenuApi; returns null when there is no row or the column is
     * NULL or empty.
     */
    public final FleetInfo2.MenuApi getMenuId(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT menuId FROM FleetInfo", null);
        FleetInfo2.MenuApi menuApi = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null ? true : string.length() == 0)) {
                menuApi = new Gson().fromJson(string, FleetInfo2.MenuApi.class);
            }
        }
        cursor.close();
        return menuApi;
    }

    /**
     * Returns "" when no row exists but null when the row's phone is NULL, because no null check
     * follows.
     */
    public final String getPhone(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT phone FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return string;
    }

    /**
     * upsertFleetBasicInfo writes globalZoneDisplayName and saveFleetInfo leaves it alone; returns
     * null when no row exists.
     */
    public final String getGlobalZoneDisplayName(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT globalZoneDisplayName FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return string;
    }

    /**
     * Returns null when no row exists; otherwise the referralDomain text as saveFleetInfo wrote
     * it.
     */
    public final String getReferralDomain(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT referralDomain FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return string;
    }

    /**
     * String-encoded flag; true only when the stored text is "true".
     */
    public final boolean isLimitItemValue(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT limitItemValue FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * Returns null when no row exists. saveFleetInfo skips empty brand names, so this keeps the
     * last non-empty value that was written.
     */
    public final String getBrandName(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT brandName FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return string;
    }

    /**
     * Two-slot array: index 0 is the website and index 1 the logo. Both stay null when no row
     * exists.
     */
    public final String[] getWebsiteAndLogo(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        String[] websiteAndLogo = new String[2];
        Cursor cursor = db.rawQuery("select website,logo from FleetInfo", null);
        if (cursor.moveToFirst()) {
            websiteAndLogo[0] = cursor.getString(0);
            websiteAndLogo[1] = cursor.getString(1);
        }
        cursor.close();
        return websiteAndLogo;
    }

    /**
     * Returns null when no row exists; like the brand name, an empty token from saveFleetInfo
     * leaves the earlier value in place.
     */
    public final String getFleetToken(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT fleetToken FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return string;
    }

    /**
     * Integer-encoded flag: true when a row exists and the stored value is above 0.
     */
    public final boolean isOneActiveOnDemandBooking(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT oneActiveOnDemandBooking FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Plain integer read; returns 0 when no row exists.
     */
    public final int getGoogleAddress(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT googleAddress FROM FleetInfo", null);
        int googleAddress = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        return googleAddress;
    }

    /**
     * Parses maskedPhoneNumber as a list of strings. No row, or NULL or empty text, gives the new
     * empty list instead of null.
     */
    public final ArrayList<String> getMaskedPhoneNumbers(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT maskedPhoneNumber FROM FleetInfo", null);
        ArrayList<String> arrayList = new ArrayList<>();
        String string;
        ArrayList<String> arrayList2 = arrayList;
        if (cursor.moveToFirst()) {
            string = cursor.getString(0);
            arrayList2 = arrayList;
            if (!(string == null ? true : string.length() == 0)) {
                Object fromJson = new Gson().fromJson(string, new MaskedPhoneNumberListToken().getType());
                arrayList2 = arrayList;
                Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(\n       \u2026 }.type\n                )");
                arrayList2 = (ArrayList)fromJson;
            }
        }
        cursor.close();
        return arrayList2;
    }

    /**
     * Read as a long although saveFleetInfo stores an int; returns 0 when no row exists.
     */
    public final long getMaximumBookAhead(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT maximumBookAhead FROM FleetInfo", null);
        long maximumBookAhead = 0;
        if (cursor.moveToFirst()) {
            maximumBookAhead = cursor.getLong(0);
        }
        cursor.close();
        return maximumBookAhead;
    }

    // Stored keys are decrypted with the user id plus a fixed suffix.
    public final String[] getGoogleKeys(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // The result slots follow the SELECT order: 0 googleKey, 1 pClientId, 2 pSecretKey, 3
        // clientId, 4 secretKey, 5 pGoogleKey. The place key therefore sits last instead of next
        // to its client id.
        Cursor cursor = db.rawQuery("SELECT googleKey,pClientId,pSecretKey,clientId,secretKey,pGoogleKey FROM FleetInfo", null);
        // A slot stays null when no row exists or when its column is NULL or empty.
        String[] keys = new String[6];
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            // The user id is read once through UserCardDao and used for all six columns.
            String userId = UserCardDao.INSTANCE.getUserId(db);
            if (!TextUtils.isEmpty(string)) {
                keys[0] = PermissionUtils.decrypt(string, Intrinsics.stringPlus(userId, "68686868"));
            }
            String string2 = cursor.getString(1);
            if (!TextUtils.isEmpty(string2)) {
                keys[1] = PermissionUtils.decrypt(string2, Intrinsics.stringPlus(userId, "68686868"));
            }
            String string3 = cursor.getString(2);
            if (!TextUtils.isEmpty(string3)) {
                keys[2] = PermissionUtils.decrypt(string3, Intrinsics.stringPlus(userId, "68686868"));
            }
            String string4 = cursor.getString(3);
            if (!TextUtils.isEmpty(string4)) {
                keys[3] = PermissionUtils.decrypt(string4, Intrinsics.stringPlus(userId, "68686868"));
            }
            String string5 = cursor.getString(4);
            if (!TextUtils.isEmpty(string5)) {
                keys[4] = PermissionUtils.decrypt(string5, Intrinsics.stringPlus(userId, "68686868"));
            }
            String string6 = cursor.getString(5);
            if (!TextUtils.isEmpty(string6)) {
                keys[5] = PermissionUtils.decrypt(string6, Intrinsics.stringPlus(userId, "68686868"));
            }
        }
        cursor.close();
        return keys;
    }

    /**
     * Parses paxReferral through PaxReferralToken; returns null when there is no row or the text
     * is NULL or empty.
     */
    public final UserInfo.CreditInfo getPaxReferral(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT paxReferral FROM FleetInfo", null);
        UserInfo.CreditInfo creditInfo = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null ? true : string.length() == 0)) {
                creditInfo = new Gson().fromJson(string, new PaxReferralToken().getType());
            }
        }
        cursor.close();
        return creditInfo;
    }

    /**
     * String-encoded flag; true only when the stored text is "true".
     */
    public final boolean isFormat24Hour(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT format24Hour FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * Integer-encoded flag; true when a row exists and showTrackLink is above 0.
     */
    public final boolean isShowTrackLink(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT showTrackLink FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * False unless an SOS setting is stored, parses to an object and has its passenger flag on.
     */
    public final boolean isSosPassengerEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            boolean passengerEnabled = result;
            if (!TextUtils.isEmpty(string)) {
                FleetInfo3.SosSetting sosSetting = new Gson().fromJson(string, FleetInfo3.SosSetting.class);
                passengerEnabled = result;
                if (sosSetting != null) {
                    passengerEnabled = sosSetting.getPassenger();
                }
            }
            result = passengerEnabled;
        }
        cursor.close();
        return result;
    }

    /**
     * Returns "" unless an SOS setting is stored with its passenger flag on and a default phone
     * set. Stored JSON that parses to null also gives "".
     */
    public final String getSosPhoneDefault(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        String sosPhone = "";
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                FleetInfo3.SosSetting sosSetting = new Gson().fromJson(string, FleetInfo3.SosSetting.class);
                if (sosSetting != null && sosSetting.getPassenger()) {
                    String phoneDefault = sosSetting.getPhoneDefault();
                    sosPhone = phoneDefault == null ? "" : phoneDefault;
                }
            }
        }
        cursor.close();
        return sosPhone;
    }

    /**
     * Parses serviceTypes as a list of SavedPlace. No row, or NULL or empty text, gives a new
     * empty list.
     */
    public final ArrayList<SavedPlace> getServiceTypes(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT serviceTypes FROM FleetInfo", null);
        ArrayList<SavedPlace> arrayList = new ArrayList<>();
        ArrayList<SavedPlace> arrayList2 = arrayList;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            arrayList2 = arrayList;
            if (!(string == null ? true : string.length() == 0)) {
                Object fromJson = new Gson().fromJson(string, new ServiceTypeListToken().getType());
                Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(\n       \u2026 }.type\n                )");
                arrayList2 = (ArrayList)fromJson;
            }
        }
        cursor.close();
        return arrayList2;
    }

    /**
     * Same generalSetting read, returning the optional-email flag; false when no settings are
     * stored.
     */
    public final boolean isOptionalEmailPaxApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getOptionalEmailPaxApp();
            }
        }
        cursor.close();
        return result;
    }

    // Enabled only while no referral info is stored and the referral model is active.
    public final boolean isReferralEnabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT referralModel, referralInfoModel FROM FleetInfo", null);
        ReferralResponse referralResponse = null;
        Referral referral = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                referralResponse = new Gson().fromJson(string, ReferralResponse.class);
            }
            String string2 = cursor.getString(1);
            if (!TextUtils.isEmpty(string2)) {
                referral = new Gson().fromJson(string2, Referral.class);
            }
        }
        cursor.close();
        // referralModel is written by storeReferralModel and setReferralModel, and
        // referralInfoModel by storeReferralInfoModel and setReferralInfoModel. Passing null to
        // setReferralInfoModel makes this true again as long as the model is active.
        return referral == null && referralResponse != null && referralResponse.isActive();
    }

    /**
     * True only for a stored value of exactly 1; NULL, 0, 2 or no row all give false.
     */
    public final boolean hasAdditionalFeeFlag(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT additionalFees FROM FleetInfo", null);
        Integer additionalFees = null;
        if (cursor.moveToFirst()) {
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            // isNull is checked first so that a NULL column leaves additionalFees null and cannot
            // be mistaken for a stored number.
            if (!(cursor.isNull(0))) {
                additionalFees = cursor.getInt(0);
            }
        }
        cursor.close();
        return additionalFees != null && additionalFees == 1;
    }

    /**
     * Integer-encoded flag; true when a row exists and superApp is above 0.
     */
    public final boolean isSuperApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT superApp FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Inverted integer flag: true when a row exists and requiredDestination is 0 or less. No row
     * gives false, not true.
     */
    public final boolean isRequiredDestinationDisabled(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT requiredDestination FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) <= 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and remindPaxToRate is above 0.
     */
    public final boolean isRemindPaxToRate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT remindPaxToRate FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and remindRateApp is above 0.
     */
    public final boolean isRemindRateApp(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT remindRateApp FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * String-encoded flag kept in a column named isPartyLoc; true only for the text "true".
     */
    public final boolean isPartyLoc(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT isPartyLoc FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * String-encoded flag; true only for the text "true".
     */
    public final boolean isDispatch3rd(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT dispatch3rd FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * String-encoded flag; true only for the text "true".
     */
    public final boolean isMultiGateway(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT multiGateway FROM FleetInfo", null);
        boolean areEqual = cursor.moveToFirst() ? Intrinsics.areEqual("true", cursor.getString(0)) : false;
        cursor.close();
        return areEqual;
    }

    /**
     * Integer-encoded flag; true when a row exists and showCompany is above 0.
     */
    public final boolean isShowCompany(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT showCompany FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and carRating is above 0.
     */
    public final boolean isCarRating(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT carRating FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Parses translationSetting through TranslationSettingToken; returns null when there is no row
     * or the text is NULL or empty.
     */
    public final UserInfo.TranslationSetting getTranslationSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT translationSetting FROM FleetInfo", null);
        UserInfo.TranslationSetting translationSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!(string == null ? true : string.length() == 0)) {
                translationSetting = new Gson().fromJson(string, new TranslationSettingToken().getType());
            }
        }
        cursor.close();
        return translationSetting;
    }

    /**
     * Parses faceMaskAuth; returns null when there is no row or the text is NULL or empty.
     */
    public final FleetInfo3.FaceMaskAuth getFaceMaskAuth(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT faceMaskAuth FROM FleetInfo", null);
        FleetInfo3.FaceMaskAuth faceMaskAuth = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                faceMaskAuth = new Gson().fromJson(string, FleetInfo3.FaceMaskAuth.class);
            }
        }
        cursor.close();
        return faceMaskAuth;
    }

    /**
     * Parses the tip payment method JSON as a PaymentCard; returns null when nothing is stored.
     */
    public final PaymentCard getTipPaymentMethod(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT tipPaymentMethod FROM FleetInfo", null);
        PaymentCard paymentCard = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                paymentCard = new Gson().fromJson(string, PaymentCard.class);
            }
        }
        cursor.close();
        return paymentCard;
    }

    /**
     * Unlike most JSON readers here, no emptiness check comes before the parse. Gson returns null
     * for a NULL column, and the column is looked up by name instead of by index.
     */
    public final List<FleetInfo3.FeeGroupItem> getTipDefaultValues(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT tipDefaultValues FROM FleetInfo", null);
        List list = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(cursor.getColumnIndex("tipDefaultValues"));
            list = (List)new Gson().fromJson(string, new TipDefaultValueListToken().getType());
        }
        cursor.close();
        return list;
    }

    /**
     * Parses appShortcuts without an emptiness check; no row gives null, and so does the stored
     * text null.
     */
    public final List<AppShortcut> getAppShortcuts(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT appShortcuts FROM FleetInfo", null);
        List list = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            list = (List)new Gson().fromJson(string, new AppShortcutListToken().getType());
        }
        cursor.close();
        return list;
    }

    /**
     * Parses limitItemByCurrencies without an emptiness check; no row gives null.
     */
    public final List<CurrencyValue> getLimitItemByCurrencies(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT limitItemByCurrencies FROM FleetInfo", null);
        List list = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            list = (List)new Gson().fromJson(string, new LimitItemByCurrencyListToken().getType());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the whole parsed general settings, or null. A caller that needs several flags can
     * parse once here instead of calling each flag reader, since each flag reader runs its own
     * query.
     */
    public final FleetInfo3.DriverInfo getGeneralSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        FleetInfo3.DriverInfo driverInfo = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
        }
        cursor.close();
        return driverInfo;
    }

    /**
     * Parses limitPOBDistance as FleetInfo3.DriverLocation; returns null when nothing is stored.
     */
    public final FleetInfo3.DriverLocation getLimitPobDistance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT limitPOBDistance FROM FleetInfo", null);
        FleetInfo3.DriverLocation driverLocation = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverLocation = new Gson().fromJson(string, FleetInfo3.DriverLocation.class);
            }
        }
        cursor.close();
        return driverLocation;
    }

    /**
     * Parses eventSetting; returns null when there is no row or the text is NULL or empty.
     */
    public final FleetInfo3.EventSetting getEventSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT eventSetting FROM FleetInfo", null);
        FleetInfo3.EventSetting eventSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                eventSetting = new Gson().fromJson(string, FleetInfo3.EventSetting.class);
            }
        }
        cursor.close();
        return eventSetting;
    }

    /**
     * Parses walletSettingModel as LoyaltyInfo; isWalletActive builds on this.
     */
    public final LoyaltyInfo getWalletSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT walletSettingModel FROM FleetInfo", null);
        LoyaltyInfo loyaltyInfo = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                loyaltyInfo = new Gson().fromJson(string, LoyaltyInfo.class);
            }
        }
        cursor.close();
        return loyaltyInfo;
    }

    // Returns 1 when the configured map tile provider is not "google".
    public final int isNonGoogleMapTile(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT mapSetting FROM FleetInfo", null);
        String mapTile;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            // Falls back to "google" when there is no row, when the text is NULL or empty, or when
            // the parsed setting has no tile, and each of those returns 0. The tile is assigned
            // inside the condition, so a stored non-null tile skips the fallback.
            if ((string == null || string.length() == 0)
                    || (mapTile = new Gson().fromJson(string, FleetInfo3.MapSetting.class).getMapTile()) == null) {
                mapTile = "google";
            }
        } else {
            mapTile = "google";
        }
        cursor.close();
        return !Intrinsics.areEqual(mapTile, "google") ? 1 : 0;
    }

    public final FleetInfo3.SupportSocialSetting getSupportSocial(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Reads both support columns in one query. When the separate email column is not empty, it
        // overwrites the email in the parsed object. When no social setting is stored, the email
        // is dropped and null is returned.
        Cursor cursor = db.rawQuery("SELECT fleet_support_social, fleet_email_support FROM FleetInfo", null);
        FleetInfo3.SupportSocialSetting supportSocialSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                supportSocialSetting = new Gson().fromJson(string, FleetInfo3.SupportSocialSetting.class);
            }
            String string2 = cursor.getString(1);
            if (!TextUtils.isEmpty(string2) && supportSocialSetting != null) {
                supportSocialSetting.setEmail(string2);
            }
        }
        cursor.close();
        return supportSocialSetting;
    }

    /**
     * Returns the playback settings only when they parse and their enable flag is on; settings
     * that are stored but disabled give null just like missing ones.
     */
    public final FleetInfo3.NotificationSettings getPlaybackSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT playbackSetting FROM FleetInfo", null);
        FleetInfo3.NotificationSettings notificationSettings = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                notificationSettings = new Gson().fromJson(string, FleetInfo3.NotificationSettings.class);
            }
        }
        cursor.close();
        boolean enabled = false;
        if (notificationSettings != null) {
            enabled = notificationSettings.getEnable();
        }
        if (enabled) {
            return notificationSettings;
        }
        return null;
    }

    /**
     * Parses additionalService; returns null when nothing is stored. setAdditionalServiceJson
     * writes the same column.
     */
    public final FleetInfo3.AdditionalService getAdditionalService(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT additionalService FROM FleetInfo", null);
        FleetInfo3.AdditionalService additionalService = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                additionalService = new Gson().fromJson(string, FleetInfo3.AdditionalService.class);
            }
        }
        cursor.close();
        return additionalService;
    }

    /**
     * Parses SyncPaxProfile as FleetInfo3.AutoSwitchConfig; getProfileSetting reads the same
     * column into another type.
     */
    public final FleetInfo3.AutoSwitchConfig getSyncPaxProfile(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT SyncPaxProfile FROM FleetInfo", null);
        FleetInfo3.AutoSwitchConfig autoSwitchConfig = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                autoSwitchConfig = new Gson().fromJson(string, FleetInfo3.AutoSwitchConfig.class);
            }
        }
        cursor.close();
        return autoSwitchConfig;
    }

    /**
     * Parses foodActive as FleetInfo3.FareEstimate; isFoodActive tests its active flag.
     */
    public final FleetInfo3.FareEstimate getFoodActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT foodActive FROM FleetInfo", null);
        FleetInfo3.FareEstimate fareEstimate = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                fareEstimate = new Gson().fromJson(string, FleetInfo3.FareEstimate.class);
            }
        }
        cursor.close();
        return fareEstimate;
    }

    /**
     * Parses martActive into the same FareEstimate type used for food.
     */
    public final FleetInfo3.FareEstimate getMartActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT martActive FROM FleetInfo", null);
        FleetInfo3.FareEstimate fareEstimate = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                fareEstimate = new Gson().fromJson(string, FleetInfo3.FareEstimate.class);
            }
        }
        cursor.close();
        return fareEstimate;
    }

    /**
     * Parses outstandingSetting; returns null when there is no row or the text is NULL or empty.
     */
    public final OutstandingSetting getOutstandingSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT outstandingSetting FROM FleetInfo", null);
        OutstandingSetting outstandingSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                outstandingSetting = new Gson().fromJson(string, OutstandingSetting.class);
            }
        }
        cursor.close();
        return outstandingSetting;
    }

    /**
     * Parses voipSetting as FleetInfo3.TripSettings; returns null when nothing is stored.
     */
    public final FleetInfo3.TripSettings getVoipSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT voipSetting FROM FleetInfo", null);
        FleetInfo3.TripSettings tripSettings = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                tripSettings = new Gson().fromJson(string, FleetInfo3.TripSettings.class);
            }
        }
        cursor.close();
        return tripSettings;
    }

    /**
     * Parses intercityActive; isIntercityActive tests its enable flag.
     */
    public final FleetInfo3.IntercitySetting getIntercityActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT intercityActive FROM FleetInfo", null);
        FleetInfo3.IntercitySetting intercitySetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                intercitySetting = new Gson().fromJson(string, FleetInfo3.IntercitySetting.class);
            }
        }
        cursor.close();
        return intercitySetting;
    }

    /**
     * Parses referralFleet as FleetInfo3.ReferralSetting; returns null when nothing is stored.
     */
    public final FleetInfo3.ReferralSetting getReferralFleet(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT referralFleet FROM FleetInfo", null);
        FleetInfo3.ReferralSetting referralSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                referralSetting = new Gson().fromJson(string, FleetInfo3.ReferralSetting.class);
            }
        }
        cursor.close();
        return referralSetting;
    }

    /**
     * Parses transportActive as FleetInfo3.BookingFeature; setBookingFeature writes this column.
     */
    public final FleetInfo3.BookingFeature getTransportActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT transportActive FROM FleetInfo", null);
        FleetInfo3.BookingFeature bookingFeature = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                bookingFeature = new Gson().fromJson(string, FleetInfo3.BookingFeature.class);
            }
        }
        cursor.close();
        return bookingFeature;
    }

    /**
     * Parses deliveryActive as FleetInfo3.DeliveryFeature; returns null when nothing is stored.
     */
    public final FleetInfo3.DeliveryFeature getDeliveryActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT deliveryActive FROM FleetInfo", null);
        FleetInfo3.DeliveryFeature deliveryFeature = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                deliveryFeature = new Gson().fromJson(string, FleetInfo3.DeliveryFeature.class);
            }
        }
        cursor.close();
        return deliveryFeature;
    }

    /**
     * Finds the rounding for one currency. It returns null when nothing is stored, when rounding
     * is disabled or when no entry's ISO equals currencyIso; otherwise it returns the first match.
     * For example, entries for A and B with currencyIso B return the B entry. The parsed setting
     * is used without a null check, so the stored JSON must parse to an object.
     */
    public final FleetInfo3.PriceSettings getRoundingByCurrency(SQLiteDatabase db, String currencyIso) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT rounding FROM FleetInfo", null);
        FleetInfo3.PriceSettings priceSettings = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                FleetInfo3.RoundingSetting roundingSetting = new Gson().fromJson(string, FleetInfo3.RoundingSetting.class);
                if (roundingSetting.getEnable()) {
                    Iterable roundingByCurrencies = roundingSetting.getRoundingByCurrencies();
                    if (roundingByCurrencies != null) {
                        for (Object item : roundingByCurrencies) {
                            // Intrinsics.areEqual handles null, so a null currencyIso matches only
                            // an entry whose ISO is also null.
                            if (Intrinsics.areEqual(((FleetInfo3.PriceSettings)item).getCurrencyISO(), currencyIso)) {
                                priceSettings = (FleetInfo3.PriceSettings)item;
                                break;
                            }
                        }
                    }
                }
            }
        }
        cursor.close();
        return priceSettings;
    }

    /**
     * True as soon as one active row of type credit exists; only its existence is tested and no
     * fields are read.
     */
    public final boolean hasActiveCreditPaymentMethod(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive =1 and p_type='credit'", null);
        boolean moveToFirst = cursor.moveToFirst();
        cursor.close();
        return moveToFirst;
    }

    /**
     * Integer-encoded flag; true when a row exists and the value is above 0.
     */
    public final boolean isAllowCreateBookingEstimateGtBalance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT allowCreateBookingEstimateGtBalance FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and the value is above 0.
     */
    public final boolean isAllowPaxCreateBookingEstimateGtBalance(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT allowPaxCreateBookingEstimateGtBalance FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and the value is above 0.
     */
    public final boolean isForceCreditCardToCreateBooking(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT forceCreditCardToCreateBooking FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Nullable flag from generalSetting; a null value, missing settings or no row give false.
     */
    public final boolean isForceCustomerToUseLiveLocation(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                Boolean forceCustomerToUseLiveLocation = driverInfo.getForceCustomerToUseLiveLocation();
                result = forceCustomerToUseLiveLocation == null ? false : forceCustomerToUseLiveLocation.booleanValue();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and capitalLetter is above 0.
     */
    public final boolean isCapitalLetter(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT capitalLetter FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and creditExcessFlow is above 0.
     */
    public final boolean isCreditExcessFlow(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT creditExcessFlow FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Integer-encoded flag; true when a row exists and tipActive is above 0.
     */
    public final boolean isTipActive(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT tipActive FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Parses aboutSetting; returns null when there is no row or the text is NULL or empty.
     */
    public final FleetInfo3.AboutSetting getAboutSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT aboutSetting FROM FleetInfo", null);
        FleetInfo3.AboutSetting aboutSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                aboutSetting = new Gson().fromJson(string, FleetInfo3.AboutSetting.class);
            }
        }
        cursor.close();
        return aboutSetting;
    }

    /**
     * A null setting is ignored. Otherwise only aboutSetting is updated, and nothing is written
     * while no FleetInfo row exists.
     */
    public final void setAboutSetting(SQLiteDatabase db, FleetInfo3.AboutSetting setting) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (setting != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("aboutSetting", new Gson().toJson(setting));
            db.update("FleetInfo", contentValues, null, null);
        }
    }

    /**
     * Builds one PaymentMethod for each active row, in the order the query returns them; returns
     * an empty list when there are none.
     */
    public final List<PaymentMethod> getActivePaymentMethods(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE P_isActive =?", new String[] { "1" });
        ArrayList<PaymentMethod> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FleetInfoStore fleetInfoStore = INSTANCE;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                arrayList.add(fleetInfoStore.cursorToPaymentMethod(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Returns "" when no row exists; a NULL name makes the Kotlin not-null check throw.
     */
    public final String getFleetName(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT name FROM FleetInfo", null);
        String string = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        Intrinsics.checkNotNullExpressionValue(string, "fleetName");
        return string;
    }

    /**
     * Returns the first active row of the given type, or null. cursorToPaymentMethod marks the
     * result active.
     */
    public final PaymentMethod getPaymentMethodByType(SQLiteDatabase db, String p_TYPE) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(p_TYPE, "p_TYPE");
        Cursor cursor = db.rawQuery("SELECT * FROM PaymentMethod WHERE p_type =? and P_isActive = 1", new String[] { p_TYPE });
        PaymentMethod cursorToPaymentMethod = null;
        if (cursor.moveToFirst()) {
            FleetInfoStore fleetInfoStore = INSTANCE;
            Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
            cursorToPaymentMethod = fleetInfoStore.cursorToPaymentMethod(cursor);
        }
        cursor.close();
        return cursorToPaymentMethod;
    }

    // The fleet lets the passenger top up through the payment method of this type while it is active.
    public final FleetInfo3.TopupSetting getTopupSetting(SQLiteDatabase db, String code) {
        Intrinsics.checkNotNullParameter(db, "db");
        // A null code, or no active method of that type, gives null; otherwise the result is a new
        // default TopupSetting that holds no stored values.
        return code != null && getPaymentMethodByType(db, code) != null ? new FleetInfo3.TopupSetting() : null;
    }

    // The fleet's payment settings stand while it has an active payment method stored.
    public final PaymentSettings getPaymentSettings(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT p_type FROM PaymentMethod WHERE P_isActive =?", new String[] { "1" });
        // Only the existence of an active row matters: p_type is never read, and the
        // PaymentSettings returned is a new default object.
        PaymentSettings paymentSettings = cursor.moveToFirst() ? new PaymentSettings() : null;
        cursor.close();
        return paymentSettings;
    }

    /**
     * A null model writes NULL into SMSMarketing and clears it; the FleetInfo row is created if it
     * is missing.
     */
    public final void setSmsMarketing(SQLiteDatabase db, AccountSettingsModel accountSettingsModel) {
        Intrinsics.checkNotNullParameter(db, "db");
        ContentValues contentValues = new ContentValues();
        contentValues.put("SMSMarketing", accountSettingsModel == null ? null : new Gson().toJson(accountSettingsModel));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * The store* writers only update, so they do nothing while no FleetInfo row exists.
     * setUserReferralModel below does the same write but inserts a row when needed.
     */
    public final void storeUserReferralModel(SQLiteDatabase db, EditedCode editedCode) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(editedCode, "response");
        ContentValues contentValues = new ContentValues();
        contentValues.put("userReferralModel", new Gson().toJson(editedCode));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Upserts userReferralModel, inserting the first FleetInfo row if none exists yet.
     */
    public final void setUserReferralModel(SQLiteDatabase db, EditedCode editedCode) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(editedCode, "model");
        ContentValues contentValues = new ContentValues();
        contentValues.put("userReferralModel", new Gson().toJson(editedCode));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Parses userReferralModel as EditedCode; returns null when nothing is stored.
     */
    public final EditedCode getUserReferralModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT userReferralModel FROM FleetInfo", null);
        EditedCode editedCode = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                editedCode = new Gson().fromJson(string, EditedCode.class);
            }
        }
        cursor.close();
        return editedCode;
    }

    /**
     * Update-only, like storeUserReferralModel. isReferralEnabled and getReferralModel read this
     * column.
     */
    public final void storeReferralModel(SQLiteDatabase db, ReferralResponse referralResponse) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(referralResponse, "response");
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralModel", new Gson().toJson(referralResponse));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * True when referralInfoModel holds text that parses to a Referral. It does the same parse as
     * getReferralInfoModel but returns only whether a value is present.
     */
    public final boolean hasReferralInfoModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT  referralInfoModel FROM FleetInfo", null);
        boolean result = false;
        Referral referral = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                referral = new Gson().fromJson(string, Referral.class);
            }
        }
        cursor.close();
        if (referral != null) {
            result = true;
        }
        return result;
    }

    /**
     * Parses referralInfoModel as Referral; returns null when there is no row or the text is NULL
     * or empty.
     */
    public final Referral getReferralInfoModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT  referralInfoModel FROM FleetInfo", null);
        Referral referral = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                referral = new Gson().fromJson(string, Referral.class);
            }
        }
        cursor.close();
        return referral;
    }

    /**
     * Null clears the column, which lets isReferralEnabled return true again when the referral
     * model is active. Inserts a row when none exists.
     */
    public final void setReferralInfoModel(SQLiteDatabase db, Referral referral) {
        Intrinsics.checkNotNullParameter(db, "db");
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralInfoModel", referral == null ? null : new Gson().toJson(referral));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Update-only write of referralInfoModel; a null referral is rejected by the parameter check.
     */
    public final void storeReferralInfoModel(SQLiteDatabase db, Referral referral) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(referral, "response");
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralInfoModel", new Gson().toJson(referral));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Null clears referralModel, which makes isReferralEnabled false; the row is inserted when
     * missing.
     */
    public final void setReferralModel(SQLiteDatabase db, ReferralResponse referralResponse) {
        Intrinsics.checkNotNullParameter(db, "db");
        ContentValues contentValues = new ContentValues();
        contentValues.put("referralModel", referralResponse == null ? null : new Gson().toJson(referralResponse));
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * Parses referralModel as ReferralResponse; returns null when nothing is stored.
     */
    public final ReferralResponse getReferralModel(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT referralModel FROM FleetInfo", null);
        ReferralResponse referralResponse = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                referralResponse = new Gson().fromJson(string, ReferralResponse.class);
            }
        }
        cursor.close();
        return referralResponse;
    }

    /**
     * Parses socialSetting as FleetInfo3.FeatureFlags; getAccountSettings reads the same column
     * into another type.
     */
    public final FleetInfo3.FeatureFlags getSocialSetting(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT socialSetting FROM FleetInfo", null);
        FleetInfo3.FeatureFlags featureFlags = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                featureFlags = new Gson().fromJson(string, FleetInfo3.FeatureFlags.class);
            }
        }
        cursor.close();
        return featureFlags;
    }

    // The same stored socialSetting, read as the account's sign-in settings (none set before the fleet's are stored).
    public final AccountSettings getAccountSettings(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT socialSetting FROM FleetInfo", null);
        AccountSettings accountSettings = new AccountSettings();
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                // When the column holds text, Gson's result replaces the default object, so text
                // that parses to null returns null instead of the default.
                accountSettings = new Gson().fromJson(string, AccountSettings.class);
            }
        }
        cursor.close();
        return accountSettings;
    }

    /**
     * Same generalSetting read, returning the upload-document flag; false when no settings are
     * stored.
     */
    public final boolean isAllowPassengerToUploadDocument(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        boolean result = false;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            FleetInfo3.DriverInfo driverInfo = null;
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
            if (driverInfo != null) {
                result = driverInfo.getAllowPassengerToUploadDocument();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Maps the current cursor row by column name, so it fits SELECT * rows from PaymentMethod; the
     * caller owns the cursor's position and closing. Integer columns become booleans when above 0.
     * Active is set to true without reading P_isActive, because the callers in this class query
     * only active rows.
     */
    public final PaymentMethod cursorToPaymentMethod(Cursor cursor) {
        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.setType(cursor.getString(cursor.getColumnIndex("p_type")));
        paymentMethod.setGateway(cursor.getString(cursor.getColumnIndex("p_gateway")));
        paymentMethod.setChargeExtraAmount(cursor.getDouble(cursor.getColumnIndex("chargeExtraAmount")));
        paymentMethod.setChargeExtraType(cursor.getString(cursor.getColumnIndex("chargeExtraType")));
        paymentMethod.setCorporateName(cursor.getString(cursor.getColumnIndex("corporateName")));
        paymentMethod.setBalance(cursor.getDouble(cursor.getColumnIndex("p_balance")));
        paymentMethod.setRequireEmail(cursor.getInt(cursor.getColumnIndex("p_require_email")) > 0);
        paymentMethod.setRequireName(cursor.getInt(cursor.getColumnIndex("p_require_name")) > 0);
        paymentMethod.setBankVerification(cursor.getInt(cursor.getColumnIndex("p_bank_verification")) > 0);
        paymentMethod.setZipCode(new PaymentMethod.PaymentZipCode(cursor.getInt(cursor.getColumnIndex("zipCode")) > 0));
        paymentMethod.setActive(true);
        // Supported methods come back from the JSON that savePaymentMethods wrote; a NULL column
        // gives null.
        paymentMethod.setSupportedMethods((ArrayList)new Gson().fromJson(cursor.getString(cursor.getColumnIndex("p_support_methods")), new SupportedMethodListToken().getType()));
        paymentMethod.setPaxApp(cursor.getInt(cursor.getColumnIndex("p_paxApp")) > 0);
        paymentMethod.setTopupIcon(cursor.getString(cursor.getColumnIndex("p_iconUrl")));
        paymentMethod.setLabel(cursor.getString(cursor.getColumnIndex("p_label")));
        paymentMethod.setUseCheckoutPage(cursor.getInt(cursor.getColumnIndex("p_useCheckoutPage")) > 0);
        return paymentMethod;
    }

    /**
     * Replaces the whole PaymentMethod table: the where clause "1" matches every row, and then one
     * row is inserted for each list entry. One ContentValues is reused, which works because each
     * pass puts the same full set of keys and overwrites the previous entry's values.
     */
    public final void savePaymentMethods(SQLiteDatabase db, List<PaymentMethod> list) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(list, "methods");
        db.delete("PaymentMethod", "1", null);
        ContentValues contentValues = new ContentValues();
        Iterator it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                boolean zipCodeEnabled;
                Object next = it.next();
                PaymentMethod paymentMethod = (PaymentMethod)next;
                contentValues.put("p_type", paymentMethod.getType());
                contentValues.put("P_isActive", Integer.valueOf(paymentMethod.isActive() ? 1 : 0));
                ContentValues contentValues2 = contentValues;
                // A missing zip-code setting is stored as 0, which cursorToPaymentMethod reads
                // back as a disabled PaymentZipCode.
                if (paymentMethod.getZipCode() != null) {
                    Intrinsics.checkNotNull(paymentMethod.getZipCode());
                    zipCodeEnabled = paymentMethod.getZipCode().getEnable();
                } else {
                    zipCodeEnabled = false;
                }
                contentValues2.put("zipCode", Integer.valueOf(zipCodeEnabled ? 1 : 0));
                contentValues.put("p_require_email", Integer.valueOf(paymentMethod.getRequireEmail() ? 1 : 0));
                contentValues.put("p_require_name", Integer.valueOf(paymentMethod.getRequireName() ? 1 : 0));
                contentValues.put("p_bank_verification", Integer.valueOf(paymentMethod.getBankVerification() ? 1 : 0));
                contentValues.put("p_gateway", paymentMethod.getGateway());
                contentValues.put("chargeExtraType", paymentMethod.getChargeExtraType());
                contentValues.put("chargeExtraAmount", Double.valueOf(paymentMethod.getChargeExtraAmount()));
                contentValues.put("corporateName", paymentMethod.getCorporateName());
                contentValues.put("p_balance", Double.valueOf(paymentMethod.getBalance()));
                contentValues.put("p_iconUrl", paymentMethod.getTopupIcon());
                contentValues.put("p_label", paymentMethod.getLabel());
                contentValues.put("p_paxApp", Integer.valueOf(paymentMethod.getPaxApp() ? 1 : 0));
                contentValues.put("p_useCheckoutPage", Integer.valueOf(paymentMethod.getUseCheckoutPage() ? 1 : 0));
                // The supported methods are stored as JSON and parsed back through
                // SupportedMethodListToken.
                contentValues.put("p_support_methods", new Gson().toJson(paymentMethod.getSupportedMethods()));
                db.insert("PaymentMethod", null, contentValues);
                continue;
            }
            break;
        }
    }

    /**
     * Reads only the ISO code and symbol from the current row; the caller keeps control of the
     * cursor.
     */
    public final Currency2 cursorToCurrency(Cursor cursor) {
        Currency2 currency = new Currency2();
        currency.setIso(cursor.getString(cursor.getColumnIndex("C_iso")));
        currency.setSymbol(cursor.getString(cursor.getColumnIndex("C_symbol")));
        return currency;
    }

    /**
     * Returns every Currency row in the order the query returns them; an empty table gives an
     * empty list.
     */
    public final List<Currency2> getCurrencies(SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(database, "db");
        Cursor cursor = database.rawQuery("SELECT * FROM Currency", null);
        ArrayList<Currency2> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FleetInfoStore fleetInfoStore = INSTANCE;
                Intrinsics.checkNotNullExpressionValue(cursor, "cursor");
                Currency2 currency = fleetInfoStore.cursorToCurrency(cursor);
                arrayList.add(currency);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Clears and refills Currency with one row per entry, reusing one ContentValues because both
     * keys are put each time. Unlike most methods here, the arguments are not null-checked.
     */
    public final void saveCurrencies(SQLiteDatabase database, List<Currency2> list) {
        database.delete("Currency", "1", null);
        ContentValues contentValues = new ContentValues();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Currency2 currency = (Currency2)it.next();
            contentValues.put("C_iso", currency.getIso());
            contentValues.put("C_symbol", currency.getSymbol());
            database.insert("Currency", null, contentValues);
        }
    }

    /**
     * Upserts only the identity columns and leaves the other settings in place. code, country,
     * brandName and globalName are checked non-null, while fleetToken is not checked and may write
     * NULL.
     */
    public final void upsertFleetBasicInfo(SQLiteDatabase db, String code, String country, String brandName, String globalName, String fleetToken) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(country, "country");
        Intrinsics.checkNotNullParameter(brandName, "brandName");
        Intrinsics.checkNotNullParameter(globalName, "globalName");
        ContentValues contentValues = new ContentValues();
        contentValues.put("getCountryCode", code);
        contentValues.put("countryName", country);
        contentValues.put("brandName", brandName);
        contentValues.put("globalZoneDisplayName", globalName);
        contentValues.put("fleetToken", fleetToken);
        if (db.update("FleetInfo", contentValues, null, null) == 0) {
            db.insert("FleetInfo", null, contentValues);
        }
    }

    /**
     * A null service is ignored; otherwise its JSON is written through setAdditionalServiceJson,
     * and that method's result is dropped here.
     */
    public final void setAdditionalService(SQLiteDatabase db, FleetInfo3.AdditionalService additionalService) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (additionalService != null) {
            String json = new Gson().toJson(additionalService);
            Intrinsics.checkNotNullExpressionValue(json, "addition");
            setAdditionalServiceJson(db, json);
        }
    }

    /**
     * Returns whether a row was updated, so false means no FleetInfo row exists yet and nothing
     * was stored.
     */
    public final boolean setAdditionalServiceJson(SQLiteDatabase database, String json) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("additionalService", json);
        return database.update("FleetInfo", contentValues, null, null) != 0;
    }

    /**
     * Update-only write of faceMaskAuth; nothing is stored while no FleetInfo row exists.
     */
    public final void setFaceMaskAuth(SQLiteDatabase db, FleetInfo3.FaceMaskAuth faceMaskAuth) {
        Intrinsics.checkNotNullParameter(db, "db");
        Intrinsics.checkNotNullParameter(faceMaskAuth, "faceMaskAuth");
        ContentValues contentValues = new ContentValues();
        contentValues.put("faceMaskAuth", new Gson().toJson(faceMaskAuth));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Parses mapSetting; returns null when there is no row or the text is NULL or empty. Unlike
     * most readers, db is not null-checked.
     */
    public final FleetInfo3.MapSetting getMapSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT mapSetting FROM FleetInfo", null);
        FleetInfo3.MapSetting mapSetting = null;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
            mapSetting = new Gson().fromJson(cursor.getString(0), FleetInfo3.MapSetting.class);
        }
        cursor.close();
        return mapSetting;
    }

    /**
     * Parses SOSDefault into FleetInfo3.SosSetting; returns null when nothing is stored.
     */
    public final FleetInfo3.SosSetting getSosSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT SOSDefault FROM FleetInfo", null);
        FleetInfo3.SosSetting sosSetting = null;
        if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
            sosSetting = new Gson().fromJson(cursor.getString(0), FleetInfo3.SosSetting.class);
        }
        cursor.close();
        return sosSetting;
    }

    /**
     * Writes the setting that getTransportActive reads; nothing is stored while no FleetInfo row exists.
     */
    public final void setBookingFeature(SQLiteDatabase db, FleetInfo3.BookingFeature bookingFeature) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("transportActive", new Gson().toJson(bookingFeature));
        db.update("FleetInfo", contentValues, null, null);
    }

    /**
     * Active only when wallet settings are stored and getEnable is exactly Boolean.TRUE; null
     * counts as off.
     */
    public final boolean isWalletActive(SQLiteDatabase db) {
        LoyaltyInfo walletSetting = getWalletSetting(db);
        return walletSetting != null && Intrinsics.areEqual(walletSetting.getEnable(), Boolean.TRUE);
    }

    // The general settings (generalSetting), parsed; null when none are stored.
    private FleetInfo3.DriverInfo readGeneralSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT generalSetting FROM FleetInfo", null);
        FleetInfo3.DriverInfo driverInfo = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                driverInfo = new Gson().fromJson(string, FleetInfo3.DriverInfo.class);
            }
        }
        cursor.close();
        return driverInfo;
    }

    /**
     * The flag readers from here on share readGeneralSetting, and each returns false when no
     * settings are stored.
     */
    public final boolean isPaxAppDriverLocation(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo != null && driverInfo.getPaxAppDriverLocation();
    }

    /**
     * Same readGeneralSetting path, returning the promoOnly flag.
     */
    public final boolean isPromoOnly(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo != null && driverInfo.getPromoOnly();
    }

    /**
     * Same readGeneralSetting path, returning the emailBlocked flag.
     */
    public final boolean isEmailBlocked(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo != null && driverInfo.getEmailBlocked();
    }

    /**
     * Same readGeneralSetting path, returning the preloaded flag.
     */
    public final boolean isPreloaded(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo != null && driverInfo.getPreloaded();
    }

    /**
     * Same readGeneralSetting path, returning the shuttle flag.
     */
    public final boolean isShuttleActive(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo != null && driverInfo.getShuttle();
    }

    /**
     * Returns null when no general settings are stored; otherwise the default zone id from the
     * parsed settings.
     */
    public final Integer getDefaultZoneId(SQLiteDatabase db) {
        FleetInfo3.DriverInfo driverInfo = readGeneralSetting(db);
        return driverInfo == null ? null : driverInfo.getDefaultZoneId();
    }

    /**
     * Builds the rating setting from the two rating columns: drvRating is copied as a number and
     * carRating as a flag. Returns null when no row exists.
     */
    public final FleetInfo3.RatingSetting getRatingSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT drvRating, carRating FROM FleetInfo", null);
        FleetInfo3.RatingSetting ratingSetting = null;
        if (cursor.moveToFirst()) {
            ratingSetting = new FleetInfo3.RatingSetting();
            ratingSetting.setDrvRating(cursor.getInt(0));
            ratingSetting.setCarRating(cursor.getInt(1) > 0);
        }
        cursor.close();
        return ratingSetting;
    }

    /**
     * Returns null when no row exists; otherwise a new FareSetting whose only set field is
     * showEstimatedFare.
     */
    public final FleetInfo3.FareSetting getFareSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT showEstimatedFare FROM FleetInfo", null);
        FleetInfo3.FareSetting fareSetting = null;
        if (cursor.moveToFirst()) {
            fareSetting = new FleetInfo3.FareSetting();
            fareSetting.setShowEstimatedFare(cursor.getInt(0) > 0);
        }
        cursor.close();
        return fareSetting;
    }

    /**
     * Returns the same result as getFareSetting; no separate default is stored.
     */
    public final FleetInfo3.FareSetting getDefaultFareSetting(SQLiteDatabase db) {
        return getFareSetting(db);
    }

    /**
     * getTipDefaultValues opens a second cursor while this one is still open. A row gives
     * tipActive together with the parsed default values.
     */
    public final FleetInfo3.TipSetting getTipSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT tipActive FROM FleetInfo", null);
        FleetInfo3.TipSetting tipSetting = null;
        if (cursor.moveToFirst()) {
            tipSetting = new FleetInfo3.TipSetting();
            tipSetting.setActive(cursor.getInt(0) > 0);
            tipSetting.setDefaultValues(getTipDefaultValues(db));
        }
        cursor.close();
        return tipSetting;
    }

    /**
     * Returns null when no row exists; otherwise a TrackingSetting that carries only the
     * showTrackLink flag.
     */
    public final FleetInfo3.TrackingSetting getTrackingSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT showTrackLink FROM FleetInfo", null);
        FleetInfo3.TrackingSetting trackingSetting = null;
        if (cursor.moveToFirst()) {
            trackingSetting = new FleetInfo3.TrackingSetting();
            trackingSetting.setShowTrackLink(cursor.getInt(0) > 0);
        }
        cursor.close();
        return trackingSetting;
    }

    /**
     * Returns null when no row exists; otherwise the stored mode text, NULL included, copied into
     * a new CarTypeSetting.
     */
    public final FleetInfo3.CarTypeSetting getCarTypeSetting(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT carTypeSelectMode FROM FleetInfo", null);
        FleetInfo3.CarTypeSetting carTypeSetting = null;
        if (cursor.moveToFirst()) {
            carTypeSetting = new FleetInfo3.CarTypeSetting();
            carTypeSetting.setSelectMode(cursor.getString(0));
        }
        cursor.close();
        return carTypeSetting;
    }

    /**
     * Returns the balance of the active payment method of type PaxWallet, or null when there is
     * none.
     */
    public final Double getWalletBalance(SQLiteDatabase db) {
        PaymentMethod paxWallet = getPaymentMethodByType(db, "PaxWallet");
        return paxWallet == null ? null : paxWallet.getBalance();
    }

    /**
     * True when foodActive parses to an object whose active flag is on.
     */
    public final boolean isFoodActive(SQLiteDatabase db) {
        FleetInfo3.FareEstimate food = getFoodActive(db);
        return food != null && food.getActive();
    }

    /**
     * True when intercity settings are stored and getEnable is exactly Boolean.TRUE.
     */
    public final boolean isIntercityActive(SQLiteDatabase db) {
        FleetInfo3.IntercitySetting intercity = getIntercityActive(db);
        return intercity != null && Intrinsics.areEqual(intercity.getEnable(), Boolean.TRUE);
    }

    /**
     * Gives the same answer as isWalletActive.
     */
    public final boolean isTopupActive(SQLiteDatabase db) {
        return isWalletActive(db);
    }

    /**
     * True whenever a social-support setting is stored, whatever its contents.
     */
    public final boolean isSupportActive(SQLiteDatabase db) {
        return getSupportSocial(db) != null;
    }

    /**
     * Returns the contact from the parsed social-support setting, or null when none is stored.
     */
    public final FleetInfo3.SupportSocialSetting.Contact getSupportContact(SQLiteDatabase db) {
        FleetInfo3.SupportSocialSetting supportSocial = getSupportSocial(db);
        return supportSocial == null ? null : supportSocial.getContact();
    }

    // The fleet's support email and phone.
    public final Pair<String, String> getContactPair(SQLiteDatabase db) {
        // Returns null when no row exists; either half may be null when its column is NULL.
        Cursor cursor = db.rawQuery("SELECT fleet_email_support, phone FROM FleetInfo", null);
        Pair<String, String> pair = null;
        if (cursor.moveToFirst()) {
            pair = new Pair<>(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        return pair;
    }

    /**
     * Returns the milliseconds-since-epoch value that saveFleetInfo wrote, or 0 when no row
     * exists.
     */
    public final long getFleetUpdatedTime(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT updatedTime FROM FleetInfo", null);
        long updatedTime = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        cursor.close();
        return updatedTime;
    }

    // The recent places (Address rows of the recent type, as location JSON), newest first.
    public final ArrayList<String> getRecentSearchesList(SQLiteDatabase db) {
        // moveToNext starts before the first row and visits every row, so no moveToFirst is
        // needed. An empty result gives an empty list.
        Cursor cursor = db.rawQuery("SELECT address FROM Address WHERE addressType=? ORDER BY rowid DESC", new String[]{"2"});
        ArrayList<String> addresses = new ArrayList<>();
        while (cursor.moveToNext()) {
            addresses.add(cursor.getString(0));
        }
        cursor.close();
        return addresses;
    }

    // The gateways of the fleet's payment methods.
    public final List<FleetInfo3.PaymentGateway> getPaymentGateways(SQLiteDatabase db) {
        // DISTINCT together with the NOT NULL filter gives one entry per gateway name; methods
        // without a gateway add nothing.
        Cursor cursor = db.rawQuery("SELECT DISTINCT p_gateway FROM PaymentMethod WHERE p_gateway IS NOT NULL", null);
        ArrayList<FleetInfo3.PaymentGateway> gateways = new ArrayList<>();
        while (cursor.moveToNext()) {
            FleetInfo3.PaymentGateway gateway = new FleetInfo3.PaymentGateway();
            gateway.setGateway(cursor.getString(0));
            gateways.add(gateway);
        }
        cursor.close();
        return gateways;
    }

    // The passenger-profile setting: whether the profile is kept in step with the fleet (SyncPaxProfile).
    public final UserInfo.ProfileSetting getProfileSetting(SQLiteDatabase db) {
        // Reads the same SyncPaxProfile column as getSyncPaxProfile but parses it into
        // UserInfo.ProfileSetting.
        Cursor cursor = db.rawQuery("SELECT SyncPaxProfile FROM FleetInfo", null);
        UserInfo.ProfileSetting profileSetting = null;
        if (cursor.moveToFirst()) {
            String string = cursor.getString(0);
            if (!TextUtils.isEmpty(string)) {
                profileSetting = new Gson().fromJson(string, UserInfo.ProfileSetting.class);
            }
        }
        cursor.close();
        return profileSetting;
    }
}
