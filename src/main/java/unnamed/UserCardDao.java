/*
 * Stores the signed-in passenger and their payment methods in an SQLCipher database: a User table
 * that the writers treat as a single row, and a Card table. The chosen default-card tokens are
 * also kept in SharedPreferences. Upserting writers update every User row and insert only when
 * nothing was updated, and readers take the first row a cursor returns. cardToValues and
 * cursorToCard map a PaymentCard2 to and from Card columns, with cards matched by their local or
 * cross token. replaceAllCards rebuilds the Card table, orders the entries and hands off to
 * saveCardsAndSelectDefault, which restores or picks one default per token kind. Saved tokens are
 * bound to the stored userId, so getLocalToken and getCrossToken return null once a different user
 * is stored.
 */
package unnamed;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import unnamed.UserInfo.CorporateInfo;
import unnamed.UserInfo.UserProfile;

/**
 * Holds no fields; every method takes the open database, and the preferences where tokens are
 * involved, as arguments, so callers own the connection. The synchronized readers lock on this
 * object's monitor and so serialize only against each other, not against the writers.
 */
public final class UserCardDao {

    /**
     * The shared instance; the methods call each other through it, so the synchronized readers
     * they reach lock on this same object.
     */
    public static final UserCardDao INSTANCE = new UserCardDao();

    /**
     * Maps every Card column from the card, so an update built from it overwrites all of them,
     * null values included. c_default is stored as 1 or 0 and searchType takes getType;
     * cursorToCard performs the reverse mapping.
     */
    public final ContentValues cardToValues(PaymentCard2 paymentCard) {
        ContentValues cv = new ContentValues();
        cv.put("c_cardMask", paymentCard.getCardMask());
        cv.put("c_cardHolder", paymentCard.getCardHolder());
        cv.put("c_expireddate", paymentCard.getExpiredDate());
        cv.put("c_cvv", paymentCard.getCvv());
        cv.put("c_postalcode", paymentCard.getPostalCode());
        cv.put("c_qrcodeImageUrl", paymentCard.getQrcodeImageUrl());
        cv.put("c_braintreeId", paymentCard.getId());
        cv.put("c_braintreeCrossToken", paymentCard.getCrossToken());
        cv.put("c_localFleetId", paymentCard.getLocalFleetId());
        cv.put("c_braintreeLocalToken", paymentCard.getLocalToken());
        cv.put("c_cardType", paymentCard.getCardType());
        cv.put("c_privateKeys", paymentCard.getPrivateKeys());
        cv.put("c_default", paymentCard.isDefault() ? 1 : 0);
        cv.put("gateway", paymentCard.getGateway());
        cv.put("logo", paymentCard.getLogo());
        cv.put("searchType", paymentCard.getType());
        return cv;
    }

    /**
     * Matches rows only by c_braintreeLocalToken, so a card is found only if its local token is
     * unchanged since it was stored; every column of the matching rows is rewritten.
     */
    public final void updateCard(SQLiteDatabase db, PaymentCard2 creditCard) {
        ContentValues cv = INSTANCE.cardToValues(creditCard);
        db.update("Card", cv, "c_braintreeLocalToken=?", new String[]{creditCard.getLocalToken()});
    }

    /**
     * Deletes by local token. Only when the removed card was the default is the row with
     * newLocalToken flagged default and its token recorded in preferences; otherwise newLocalToken
     * is ignored. Other rows' c_default flags are not cleared here.
     */
    public final void deleteCard(SQLiteDatabase db, SharedPreferences sharedPref, PaymentCard2 creditCard, String newLocalToken) {
        db.delete("Card", "c_braintreeLocalToken=?", new String[]{creditCard.getLocalToken()});
        if (creditCard.isDefault()) {
            ContentValues cv = new ContentValues();
            cv.put("c_default", 1);
            db.update("Card", cv, "c_braintreeLocalToken=?", new String[]{newLocalToken});
            INSTANCE.saveLocalToken(db, sharedPref, newLocalToken);
        }
    }

    /**
     * Inserts the card and returns whether it became the default. The flag is set on the passed
     * object before mapping, so the stored row and the caller's object agree. Nothing is written
     * to preferences here.
     */
    public final boolean addCard(SQLiteDatabase db, SharedPreferences sharedPref, PaymentCard2 creditCard) {
        boolean hasDefaultCard;
        ContentValues cv;

        // hasDefaultCard counts only rows with a non-empty token column of the same kind, so an
        // existing local default does not stop a cross card from becoming default.
        hasDefaultCard = INSTANCE.hasDefaultCard(db, creditCard.isCrossZone());

        boolean isDefault;
        if (!hasDefaultCard) {
            creditCard.setDefault(true);
            isDefault = true;
        } else {
            isDefault = false;
        }

        cv = INSTANCE.cardToValues(creditCard);
        db.insert("Card", null, cv);
        return isDefault;
    }

    /**
     * Stores the token together with the current userId (empty when no user is stored) so
     * getLocalToken can reject it after another user is stored; apply writes to disk
     * asynchronously.
     */
    public final void saveLocalToken(SQLiteDatabase db, SharedPreferences sharedPref, String localToken) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", localToken);
        editor.putString("userId", INSTANCE.getUserId(db));
        editor.apply();
    }

    /**
     * Entry used when the flag argument is omitted: if the mask has the 8 bit set, z becomes
     * false, which makes setDefaultLocalCard save the token to preferences. The last parameter is
     * not read.
     */
    public static /* synthetic */ void setDefaultLocalCard$default(UserCardDao userCardDao, SQLiteDatabase sQLiteDatabase, SharedPreferences sharedPreferences, String str, boolean z, int i, Object obj) {
        if ((i & 8) != 0) {
            z = false;
        }
        userCardDao.setDefaultLocalCard(sQLiteDatabase, sharedPreferences, str, z);
    }

    /**
     * Marks the row with localToken as default, then clears c_default on every other row that has
     * no cross token, so cross-zone defaults are left alone. The token is written to preferences
     * only when isNeedSaveToken is false; saveCardsAndSelectDefault passes true and so leaves
     * preferences as they were.
     */
    public final void setDefaultLocalCard(SQLiteDatabase db, SharedPreferences sharedPref, String localToken, boolean isNeedSaveToken) {
        ContentValues cv = new ContentValues();

        cv.put("c_default", 1);
        db.update("Card", cv, "c_braintreeLocalToken=?", new String[]{localToken});

        // The same ContentValues is reused, and this put replaces the value 1 with 0 for the
        // second update.
        cv.put("c_default", 0);
        // Order matters: the chosen row is set first and the != filter then skips it. If
        // localToken matches no row, every local-only row ends with c_default 0 and none is
        // default.
        db.update("Card", cv, "c_braintreeLocalToken!=? and (c_braintreeCrossToken IS NULL OR c_braintreeCrossToken='')", new String[]{localToken});

        if (!isNeedSaveToken) {
            INSTANCE.saveLocalToken(db, sharedPref, localToken);
        }
    }

    /**
     * Cross-zone counterpart of saveLocalToken, under the tokenCross key with the same userId
     * binding.
     */
    public final void saveCrossToken(SQLiteDatabase db, SharedPreferences sharedPref, String crossToken) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("tokenCross", crossToken);
        editor.putString("userId", INSTANCE.getUserId(db));
        editor.apply();
    }

    /**
     * Mirror of setDefaultLocalCard for cross tokens. It flags the matching row, clears every
     * other row whose local token is NULL or empty, and saves the token to preferences on every
     * call.
     */
    public final void setDefaultCrossCard(SQLiteDatabase db, SharedPreferences sharedPref, String crossToken) {
        ContentValues cv = new ContentValues();
        cv.put("c_default", 1);
        db.update("Card", cv, "c_braintreeCrossToken=?", new String[]{crossToken});

        cv.put("c_default", 0);
        db.update("Card", cv, "c_braintreeCrossToken!=? and (c_braintreeLocalToken IS NULL OR c_braintreeLocalToken='')", new String[]{crossToken});
        INSTANCE.saveCrossToken(db, sharedPref, crossToken);
    }

    /**
     * Upserts the profile fields an edit can change. Phone parts, avatar, SSAID, device token and
     * fleet id are put only when non-empty, so on update an empty value keeps what the row already
     * holds. Email, names, tips, the profile JSON and the social ids are put even when null.
     * userId and the corporate fields are not touched here.
     */
    public final void saveUserInfo(SQLiteDatabase db, UserInfo info) {
        ContentValues cv = new ContentValues();
        
        PhoneFormat phoneFormat = info.getPhoneFormat();
        if (phoneFormat != null) {
            if (!(phoneFormat.getNumber() == null || phoneFormat.getNumber().length() == 0)) {
                cv.put("phone", phoneFormat.getNumber());
            }
            if (!(phoneFormat.getCountry() == null || phoneFormat.getCountry().length() == 0)) {
                cv.put("countryPCode", phoneFormat.getCountry());
            }
            if (!(phoneFormat.getFull() == null || phoneFormat.getFull().length() == 0)) {
                cv.put("fullPhone", phoneFormat.getFull());
            }
        }
        
        cv.put("email", info.getEmail());
        cv.put("firstName", info.getFirstName());
        
        // A null avatar, or an encoded result that is null or empty, leaves dataObjEncode as it is
        // stored.
        String avatarData = info.getAvatar() == null ? null : ItemsKt.encode(info.getAvatar(), null, 1, null);
        if (!(avatarData == null || avatarData.length() == 0)) {
            cv.put("dataObjEncode", avatarData);
        }
        
        cv.put("lastName", info.getLastName());
        cv.put("tips", info.getTips());
        cv.put("editedProfile", info.getEditedProfile() ? 1 : 0);
        // Serialized even when the profile is null: Gson writes the text "null", which
        // cursorToUserInfo and isEmailVerified later parse back to a null profile.
        cv.put("profileModel", new Gson().toJson(info.getProfile()));
        
        if (!(info.getImei() == null || info.getImei().length() == 0)) {
            cv.put("SSAID", info.getImei());
        }
        if (!(info.getDeviceToken() == null || info.getDeviceToken().length() == 0)) {
            cv.put("deviceToken", info.getDeviceToken());
        }
        if (!(info.getFleetId() == null || info.getFleetId().length() == 0)) {
            cv.put("fleetId", info.getFleetId());
        }
        
        cv.put("socialUserId", info.getSocialUserId());
        cv.put("provider", info.getProvider());

        // Upsert: every User row is updated, and a row is inserted only when the update touched
        // none. On insert, columns not put here are left unset.
        if (db.update("User", cv, null, null) == 0) {
            db.insert("User", null, cv);
        }
    }

    /**
     * Returns 0 when no User row exists.
     */
    public final int getBookingNumber(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT bookingNumber FROM User", null);
        int bookingNumber = 0;
        if (cursor.moveToFirst()) {
            bookingNumber = cursor.getInt(0);
        }
        cursor.close();
        return bookingNumber;
    }

    /**
     * Returns null when no User row exists; otherwise whatever the cursor gives for the column.
     */
    public final String getLanguage(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT language FROM User", null);
        String language = null;
        if (cursor.moveToFirst()) {
            language = cursor.getString(0);
            cursor.close();
            return language;
        }
        cursor.close();
        return language;
    }

    /**
     * Update only: with no User row nothing is stored, unlike the upserting writers.
     */
    public final void setTips(SQLiteDatabase db, int tips) {
        ContentValues cv = new ContentValues();
        cv.put("tips", tips);
        db.update("User", cv, null, null);
    }

    /**
     * Returns 0 when no User row exists.
     */
    public final synchronized int getTips(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT tips FROM User", null);
        if (cursor.moveToFirst()) {
            int value = cursor.getInt(0);
            cursor.close();
            return value;
        }
        cursor.close();
        return 0;
    }

    /**
     * Parses the JSON that saveFullUserInfo writes. Returns null when there is no row or the
     * column is NULL or empty.
     */
    public final UserInfo.ConfigFlag getPartialPayment(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT partialPayment FROM User", null);
        UserInfo.ConfigFlag configFlag = null;
        if (cursor.moveToFirst()) {
            String partialPayment = cursor.getString(0);
            if (!(partialPayment == null || partialPayment.length() == 0)) {
                configFlag = new Gson().fromJson(partialPayment, UserInfo.ConfigFlag.class);
            }
        }
        cursor.close();
        return configFlag;
    }

    /**
     * Same pattern as getPartialPayment for the pointConfig JSON: null when there is no row or the
     * text is NULL or empty.
     */
    public final UserInfo.PointConfig getPointConfig(SQLiteDatabase db) {
        UserInfo.PointConfig pointConfig = null;
        Cursor cursor = db.rawQuery("SELECT pointConfig FROM User", null);
        if (cursor.moveToFirst()) {
            String pointConfigStr = cursor.getString(0);
            if (!(pointConfigStr == null || pointConfigStr.length() == 0)) {
                pointConfig = new Gson().fromJson(pointConfigStr, UserInfo.PointConfig.class);
            }
        }
        cursor.close();
        return pointConfig;
    }

    /**
     * saveFullUserInfo stores 1 or 0, so any positive value reads as true; no row gives false.
     */
    public final boolean isDispatchImmediate(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT dispatchImmediate FROM User", null);
        boolean isDispatchImmediate = false;
        if (cursor.moveToFirst()) {
            isDispatchImmediate = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isDispatchImmediate;
    }

    /**
     * A null phone is ignored rather than clearing the column. Update only, so nothing is stored
     * without a User row.
     */
    public final void setSocialPhone(SQLiteDatabase db, String socialPhone) {
        if (socialPhone == null) return;

        ContentValues cv = new ContentValues();
        cv.put("socialPhone", socialPhone);
        db.update("User", cv, null, null);
    }

    /**
     * Writes the raw text as given. getSocialLinked and cursorToUserInfo parse this column as a
     * JSON list, so the text must have that shape for them to read it back.
     */
    public final void setSocialLinked(SQLiteDatabase db, String socialLinked) {
        if (socialLinked == null) return;

        ContentValues cv = new ContentValues();
        cv.put("socialLinked", socialLinked);
        db.update("User", cv, null, null);
    }

    /**
     * Update only; corporateName is left as it was, and nothing is stored without a User row.
     */
    public final void setCorporateInfo(SQLiteDatabase db, String corporateId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("corporateId", corporateId);
        cv.put("corporateInfoStatus", status);
        db.update("User", cv, null, null);
    }

    /**
     * Returns an empty string when no User row exists; otherwise the value as the cursor returns
     * it.
     */
    public final String getCorporateId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT corporateId FROM User", null);
        String corporateId = "";
        if (cursor.moveToFirst()) {
            corporateId = cursor.getString(0);
        }
        cursor.close();
        return corporateId;
    }

    public final void setLanguage(SQLiteDatabase db, String language) {
        ContentValues cv = new ContentValues();
        cv.put("language", language);
        db.update("User", cv, null, null);
    }

    /**
     * True only when corporateInfoStatus equals 2; any other value, or no row, gives false.
     */
    public final boolean isCorporateApproved(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT corporateInfoStatus FROM User", null);
        boolean isCorporateApproved = false;
        if (cursor.moveToFirst()) {
            isCorporateApproved = cursor.getInt(0) == 2;
        }
        cursor.close();
        return isCorporateApproved;
    }

    /**
     * Blanks the id and the name but leaves corporateInfoStatus, so isCorporateApproved can still
     * return true afterwards.
     */
    public final void clearCorporateInfo(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("corporateId", "");
        cv.put("corporateName", "");
        db.update("User", cv, null, null);
    }

    /**
     * Returns an empty string when no User row exists.
     */
    public final synchronized String getEmail(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT email FROM User", null);
        String email = "";
        if (cursor.moveToFirst()) {
            email = cursor.getString(0);
        }
        cursor.close();
        return email;
    }

    /**
     * Upserts the whole account. Beyond what saveUserInfo writes, it also stores userId, support
     * id, rank, the corporate fields, the booking count, the VoIP account, social links and
     * several JSON settings. deviceToken, fleetId and SSAID are put even when null or empty, so
     * they overwrite stored values. Nested objects are stored as JSON text for the getters below
     * to parse.
     */
    public final void saveFullUserInfo(SQLiteDatabase db, UserInfo info) {
        ContentValues cv = new ContentValues();

        PhoneFormat phoneFormat = info.getPhoneFormat();
        if (phoneFormat != null) {
            if (!(phoneFormat.getNumber() == null || phoneFormat.getNumber().length() == 0)) {
                cv.put("phone", phoneFormat.getNumber());
            }
            if (!(phoneFormat.getCountry() == null || phoneFormat.getCountry().length() == 0)) {
                cv.put("countryPCode", phoneFormat.getCountry());
            }
            if (!(phoneFormat.getFull() == null || phoneFormat.getFull().length() == 0)) {
                cv.put("fullPhone", phoneFormat.getFull());
            }
        }

        cv.put("support_id", info.getSupportId());
        cv.put("userId", info.getUserId());
        cv.put("lastName", info.getLastName());
        cv.put("firstName", info.getFirstName());
        
        Collection<PopUpModel> keyLanguages = info.getKeyLanguages();
        if (!(keyLanguages == null || keyLanguages.isEmpty())) {
            // Languages are written only when present, so an empty or null list keeps the previous
            // keyLanguages.
            cv.put("keyLanguages", new Gson().toJson(keyLanguages));
        }
        
        cv.put("rank", info.getRank());
        // Stores 1 or -1 rather than 0; isBannerAdsPegasus treats only positive values as true, so
        // both -1 and a missing row read as false.
        cv.put("addBannerAdsPegasus", info.getAddBannerAdsPegasus() ? 1 : -1);

        cv.put("profileModel", new Gson().toJson(info.getProfile()));

        String avatarData = info.getAvatar() == null ? null : ItemsKt.encode(info.getAvatar(), null, 1, null);
        if (!(avatarData == null || avatarData.length() == 0)) {
            cv.put("dataObjEncode", avatarData);
        }

        if (!(info.getNationalIcImg() == null || info.getNationalIcImg().length() == 0)) {
            // Appends the literal "?&amp;" and the current millisecond count, so each save yields
            // a different string for the same image path. updateAvatar uses the same suffix.
            cv.put("ic_image", info.getNationalIcImg() + "?&amp;" + System.currentTimeMillis());
        }

        cv.put("email", info.getEmail());

        // The corporate element must be a JSON object carrying "_id" and "name". A non-object
        // element other than JSON null makes getAsJsonObject throw. A missing key stores an empty string.
        JsonElement corporateElement = info.getCorporateId();
        String corporateId;
        JsonObject corporateObject;
        JsonElement idElement;
        // Each step short-circuits, so a JSON null element leaves corporateId empty; an "_id" that
        // is itself JSON null makes getAsString throw.
        if (corporateElement == null || corporateElement.isJsonNull() || (corporateObject = corporateElement.getAsJsonObject()) == null
                || (idElement = corporateObject.get("_id")) == null || (corporateId = idElement.getAsString()) == null) {
            corporateId = "";
        }
        cv.put("corporateId", corporateId);
        
        // The name is read from the same element with the same null checks, so the corporateName
        // column always receives a string and is never NULL.
        String corporateName = "";
        JsonElement jsonElement = info.getCorporateId();
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject != null) {
                JsonElement nameElement = jsonObject.get("name");
                if (nameElement != null) {
                    String name = nameElement.getAsString();
                    if (name != null) {
                        corporateName = name;
                    }
                }
            }
        }
        
        cv.put("corporateName", corporateName);

        CorporateInfo corporateInfo = info.getCorporateInfo();
        Integer status;
        // A missing CorporateInfo or a null status stores 0.
        cv.put("corporateInfoStatus", corporateInfo != null && (status = corporateInfo.getStatus()) != null ? status : 0);

        JsonElement h2 = info.getBooking();
        int bookingCompleted = 0;
        // Only the "completed" count of the booking object is kept; for example {"completed": 3}
        // stores 3, and a booking without that key stores 0. A booking that is not a JSON object
        // makes getAsJsonObject throw.
        if (h2 != null && !h2.isJsonNull() && h2.getAsJsonObject().has("completed")) {
            bookingCompleted = h2.getAsJsonObject().get("completed").getAsInt();
        }
        cv.put("bookingNumber", bookingCompleted);

        // Nested objects are stored as JSON text or as NULL; cursorToUserInfo skips NULL and empty
        // values when rebuilding.
        String voipAccountJson = info.getVoipAccount() != null ? new Gson().toJson(info.getVoipAccount()) : null;
        cv.put("voipAccount", voipAccountJson);

        cv.put("deviceToken", info.getDeviceToken());
        cv.put("fleetId", info.getFleetId());
        cv.put("SSAID", info.getImei());
        cv.put("tips", info.getTips());
        cv.put("editedProfile", info.getEditedProfile() ? 1 : 0);
        cv.put("dispatchImmediate", info.getDispatchImmediate() ? 1 : 0);
        cv.put("provider", info.getProvider());
        cv.put("socialUserId", info.getSocialUserId());
        // socialPhone holds getPhone; it is the column setSocialPhone writes and cursorToUserInfo
        // reads back into setPhone.
        cv.put("socialPhone", info.getPhone());

        Collection<UserInfo.SavedUser> social = info.getSocial();
        // An empty social list is stored as NULL rather than "[]", so getSocialLinked returns null
        // for it.
        String socialLinkedJson = (social == null || social.isEmpty()) ? null : new Gson().toJson(info.getSocial());
        cv.put("socialLinked", socialLinkedJson);

        String pointConfigJson = info.getPointConfig() != null ? new Gson().toJson(info.getPointConfig()) : null;
        cv.put("pointConfig", pointConfigJson);

        String partialPaymentJson = info.getPartialPayment() != null ? new Gson().toJson(info.getPartialPayment()) : null;
        cv.put("partialPayment", partialPaymentJson);

        if (db.update("User", cv, null, null) == 0) {
            db.insert("User", null, cv);
        }
    }

    /**
     * Writes the ic_image column with the same timestamp suffix that saveFullUserInfo adds. Null
     * or empty input is ignored, and with no User row nothing is stored.
     */
    public final void updateAvatar(SQLiteDatabase db, String avatar) {
        if (avatar == null || avatar.length() == 0) return;

        ContentValues cv = new ContentValues();
        cv.put("ic_image", avatar + "?&amp;" + System.currentTimeMillis());
        db.update("User", cv, null, null);
    }

    /**
     * Parses the stored JSON list; returns null when there is no row or the text is NULL or empty.
     * The cast relies on Gson building an ArrayList for a List target, which its default
     * collection handling does.
     */
    public final ArrayList<UserInfo.SavedUser> getSocialLinked(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT socialLinked FROM User", null);
        if (cursor.moveToFirst()) {
            String socialLinked = cursor.getString(0);
            if (!(socialLinked == null || socialLinked.length() == 0)) {
                cursor.close();
                return (ArrayList<UserInfo.SavedUser>) new Gson().fromJson(socialLinked, new TypeToken<List<? extends UserInfo.SavedUser>>() {
                }.getType());
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Looks the column up by name. No row gives null, and a NULL column also gives null because
     * Gson returns null for null input.
     */
    public final ApiResponse getModelListCard(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT modelListCard FROM User", null);
        ApiResponse modelListCard = null;
        if (cursor.moveToFirst()) {
            String modelListCardStr = cursor.getString(cursor.getColumnIndex("modelListCard"));
            modelListCard = new Gson().fromJson(modelListCardStr, ApiResponse.class);
        }
        cursor.close();
        return modelListCard;
    }

    /**
     * Upsert of the response serialized as JSON; a null response is stored as the text "null",
     * which getModelListCard parses back to null.
     */
    public final void saveCardModelList(SQLiteDatabase db, ApiResponse apiResponse) {
        ContentValues cv = new ContentValues();
        cv.put("modelListCard", new Gson().toJson(apiResponse));
        if (db.update("User", cv, null, null) == 0) {
            db.insert("User", null, cv);
        }
    }

    /**
     * Returns null when there is no row or keyLanguages is NULL; otherwise the parsed list.
     * saveFullUserInfo writes this column only for a non-empty list.
     */
    public final List<PopUpModel> getKeyLanguages(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT keyLanguages FROM User", null);
        List<PopUpModel> keyLanguages = null;
        if (cursor.moveToFirst()) {
            String langJson = cursor.getString(0);
            keyLanguages = (List) new Gson().fromJson(langJson, new TypeToken<List<? extends PopUpModel>>() {
            }.getType());
        }
        cursor.close();
        return keyLanguages;
    }

    /**
     * True when any card has a non-empty token of the chosen kind. Only the column name is
     * concatenated into the SQL, and it is one of two fixed strings.
     */
    public final boolean hasBraintreeToken(SQLiteDatabase db, boolean isCross) {
        String token = isCross ? "c_braintreeCrossToken" : "c_braintreeLocalToken";
        Cursor cursor = db.rawQuery("select * FROM Card where " + token + " IS NOT NULL and " + token + "!=''", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Reads the 1/-1 value written by saveFullUserInfo; only a positive value gives true.
     */
    public final boolean isBannerAdsPegasus(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT addBannerAdsPegasus FROM User", null);
        boolean isBannerAdsPegasus = false;
        if (cursor.moveToFirst()) {
            isBannerAdsPegasus = cursor.getInt(0) > 0;
        }
        cursor.close();
        return isBannerAdsPegasus;
    }

    /**
     * Sets bookingNumber to 1, not 0; with no User row it inserts a row holding only that column.
     */
    public final void resetBookingNumber(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("bookingNumber", 1);
        if (db.update("User", cv, null, null) == 0) {
            db.insert("User", null, cv);
        }
    }

    /**
     * Counts only rows of the chosen kind with c_default=1; addCard uses it to decide whether a
     * new card becomes default.
     */
    public final boolean hasDefaultCard(SQLiteDatabase db, boolean isCross) {
        String token = isCross ? "c_braintreeCrossToken" : "c_braintreeLocalToken";
        Cursor cursor = db.rawQuery("select * FROM Card where c_default=1 and " + token + " IS NOT NULL and " + token + "!=''", null);
        boolean hasDefault = cursor.moveToFirst();
        cursor.close();
        return hasDefault;
    }

    /**
     * Returns the preference token only when the userId saved with it equals the userId now stored
     * in the database. For example, a token saved while user A was stored returns null once the
     * row holds user B or no user at all.
     */
    public final String getLocalToken(SQLiteDatabase db, SharedPreferences sharedPref) {
        String userId = sharedPref.getString("userId", null);
        if (Intrinsics.areEqual(INSTANCE.getUserId(db), userId)) {
            return sharedPref.getString("token", null);
        }
        return null;
    }

    /**
     * Cross-token counterpart of getLocalToken, with the same userId check.
     */
    public final String getCrossToken(SQLiteDatabase db, SharedPreferences sharedPref) {
        String userId = sharedPref.getString("userId", null);
        if (Intrinsics.areEqual(INSTANCE.getUserId(db), userId)) {
            return sharedPref.getString("tokenCross", null);
        }
        return null;
    }

    /**
     * Never returns null: no row and a NULL column both give an empty string, which is also what
     * the token savers record in that case.
     */
    public final synchronized String getUserId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId FROM User", null);
        String userId = null;
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return userId == null ? "" : userId;
    }

    /**
     * Rows are collected in cursor order into a LinkedHashSet, so entries equal under
     * PaymentCard2's equals collapse while first-seen order is kept; the set is then copied into a
     * list. The query has no ORDER BY.
     */
    public final ArrayList<PaymentCard2> getAllCards(SQLiteDatabase db, boolean isCross) {
        String token = isCross ? "c_braintreeCrossToken" : "c_braintreeLocalToken";
        Cursor cursor = db.rawQuery("SELECT * FROM Card where " + token + " IS NOT NULL and " + token + "!=''", null);
        LinkedHashSet<PaymentCard2> cards = new LinkedHashSet<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PaymentCard2 card = INSTANCE.cursorToCard(cursor);
                cards.add(card);
                cursor.moveToNext();
            }
        }
        cursor.close();
        
        ArrayList<PaymentCard2> list = new ArrayList<>();
        CollectionsKt.toCollection(cards, list);
        
        return list;
    }

    /**
     * Returns the first default row of the chosen kind, or null. If several rows are flagged, the
     * query does not fix which one comes first.
     */
    public final PaymentCard2 getDefaultCard(SQLiteDatabase db, boolean isCross) {
        String token = isCross ? "c_braintreeCrossToken" : "c_braintreeLocalToken";
        Cursor cursor = db.rawQuery("select * FROM Card where c_default=1 and " + token + " IS NOT NULL and " + token + "!=''", null);
        PaymentCard2 defaultCard = null;
        if (cursor.moveToFirst()) {
            defaultCard = INSTANCE.cursorToCard(cursor);
        }
        cursor.close();
        return defaultCard;
    }

    /**
     * Reads every column by name, so any cursor whose SELECT includes all the Card columns works,
     * such as SELECT *. c_default maps back to a boolean through != 0, and searchType goes to
     * setType, reversing cardToValues.
     */
    public final PaymentCard2 cursorToCard(Cursor cursor) {
        PaymentCard2 card = new PaymentCard2();
        card.setCardMask(cursor.getString(cursor.getColumnIndex("c_cardMask")));
        card.setCardHolder(cursor.getString(cursor.getColumnIndex("c_cardHolder")));
        card.setExpiredDate(cursor.getString(cursor.getColumnIndex("c_expireddate")));
        card.setCvv(cursor.getString(cursor.getColumnIndex("c_cvv")));
        card.setPostalCode(cursor.getString(cursor.getColumnIndex("c_postalcode")));
        card.setQrcodeImageUrl(cursor.getString(cursor.getColumnIndex("c_qrcodeImageUrl")));
        card.setId(cursor.getString(cursor.getColumnIndex("c_braintreeId")));
        card.setCrossToken(cursor.getString(cursor.getColumnIndex("c_braintreeCrossToken")));
        card.setLocalFleetId(cursor.getString(cursor.getColumnIndex("c_localFleetId")));
        card.setLocalToken(cursor.getString(cursor.getColumnIndex("c_braintreeLocalToken")));
        card.setCardType(cursor.getString(cursor.getColumnIndex("c_cardType")));
        card.setPrivateKeys(cursor.getString(cursor.getColumnIndex("c_privateKeys")));
        card.setDefault(cursor.getInt(cursor.getColumnIndex("c_default")) != 0);
        card.setType(cursor.getInt(cursor.getColumnIndex("searchType")));
        card.setGateway(cursor.getString(cursor.getColumnIndex("gateway")));
        card.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
        return card;
    }

    /**
     * Same as getUserInfo but takes the platform's plain android.database.sqlite database instead
     * of the SQLCipher one; both share cursorToUserInfo.
     */
    public final UserInfo getUserInfoUnencrypted(android.database.sqlite.SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        UserInfo userInfo = null;
        if (cursor.moveToFirst()) {
            userInfo = INSTANCE.cursorToUserInfo(cursor);
        }
        cursor.close();
        return userInfo;
    }

    /**
     * Returns null when no User row exists.
     */
    public final UserInfo getUserInfo(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT * FROM User", null);
        UserInfo userInfo = null;
        if (cursor.moveToFirst()) {
            userInfo = INSTANCE.cursorToUserInfo(cursor);
        }
        cursor.close();
        return userInfo;
    }

    /**
     * Rebuilds a UserInfo from a User row. Corporate fields, booking number, dispatch flag, point
     * config, partial payment, key languages and the banner flag are not read here; the separate
     * getters above read those columns.
     */
    public final UserInfo cursorToUserInfo(Cursor cursor) {
        UserInfo info = new UserInfo();
        
        String phone = cursor.getString(cursor.getColumnIndex("phone"));
        if (!(phone == null || phone.length() == 0)) {
            // A phone format is built only when a phone number is stored; the country code is left null.
            PhoneFormat phoneFormat = new PhoneFormat(
                cursor.getString(cursor.getColumnIndex("countryPCode")),
                phone,
                cursor.getString(cursor.getColumnIndex("fullPhone")),
                null
            );
            info.setPhoneFormat(phoneFormat);
        }
        
        info.setSupportId(cursor.getString(cursor.getColumnIndex("support_id")));
        info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        info.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        info.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
        info.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        
        String profileModel = cursor.getString(cursor.getColumnIndex("profileModel"));
        // Parsed without a guard: a NULL column or the stored text "null" both yield a null
        // profile.
        UserProfile profile = new Gson().fromJson(profileModel, UserProfile.class);
        info.setProfile(profile);
        
        info.setAvatar(cursor.getString(cursor.getColumnIndex("dataObjEncode")));
        info.setSupportId(cursor.getString(cursor.getColumnIndex("support_id")));
        info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        info.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));
        info.setFleetId(cursor.getString(cursor.getColumnIndex("fleetId")));
        info.setImei(cursor.getString(cursor.getColumnIndex("SSAID")));
        info.setTips(cursor.getInt(cursor.getColumnIndex("tips")));
        // The value keeps the timestamp suffix that was added when it was saved.
        info.setNationalIcImg(cursor.getString(cursor.getColumnIndex("ic_image")));
        info.setEditedProfile(cursor.getInt(cursor.getColumnIndex("editedProfile")) != 0);
        
        String voipAccount = cursor.getString(cursor.getColumnIndex("voipAccount"));
        if (!(voipAccount == null || voipAccount.length() == 0)) {
            UserInfo.VoipAccount voipAccountObj = new Gson().fromJson(voipAccount, UserInfo.VoipAccount.class);
            info.setVoipAccount(voipAccountObj);
        }
        
        // An empty social list was saved as NULL, so in that case setSocial is not called and the
        // social list stays unset.
        String socialLinked = cursor.getString(cursor.getColumnIndex("socialLinked"));
        if (!(socialLinked == null || socialLinked.length() == 0)) {
            ArrayList<UserInfo.SavedUser> socialList = (ArrayList<UserInfo.SavedUser>) new Gson().fromJson(socialLinked, new TypeToken<List<? extends UserInfo.SavedUser>>() {}.getType());
            info.setSocial(socialList);
        }
        
        info.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
        info.setSocialUserId(cursor.getString(cursor.getColumnIndex("socialUserId")));
        info.setPhone(cursor.getString(cursor.getColumnIndex("socialPhone")));
        
        return info;
    }

    /**
     * Returns null when no User row exists.
     */
    public final String getFullPhone(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT fullPhone FROM User", null);
        String fullPhone = null;
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    /**
     * Returns an empty string when no User row exists.
     */
    public final String getDeviceToken(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select deviceToken FROM User", null);
        String deviceToken = "";
        if (cursor.moveToFirst()) {
            deviceToken = cursor.getString(0);
        }
        cursor.close();
        return deviceToken;
    }

    /**
     * False for no row, a NULL userId or an empty userId.
     */
    public final boolean hasUserId(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT userId FROM User", null);
        String userId = null;
        if (cursor.moveToFirst()) {
            userId = cursor.getString(0);
        }
        cursor.close();
        return !(userId == null || userId.length() == 0);
    }

    /**
     * isNull is checked before reading, so a NULL column becomes an empty string. The map is empty
     * when no row exists, so callers' get returns null in that case rather than an empty string.
     */
    public final synchronized HashMap<String, String> getUserAndFleetIds(SQLiteDatabase db) {
        HashMap<String, String> resultMap = new HashMap<>();
        Cursor cursor = db.rawQuery("SELECT userId,fleetId FROM User", null);
        if (cursor.moveToFirst()) {
            String userId = cursor.isNull(0) ? null : cursor.getString(0);
            String fleetId = cursor.isNull(1) ? null : cursor.getString(1);
            String finalUserId = userId == null ? "" : userId;
            resultMap.put("userId", finalUserId);
            String finalFleetId = fleetId == null ? "" : fleetId;
            resultMap.put("fleetId", finalFleetId);
        }
        cursor.close();
        return resultMap;
    }

    /**
     * Any positive stored value reads as true; no row gives false.
     */
    public final synchronized boolean isShareConfirmed(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT isConfirmShare FROM User", null);
        boolean isConfirmedShare = false;
        if (cursor.moveToFirst()) {
            isConfirmedShare = cursor.getInt(0) > 0;
            cursor.close();
            return isConfirmedShare;
        }
        cursor.close();
        return isConfirmedShare;
    }

    /**
     * Upsert of 1 or 0; with no User row it inserts a row holding only this column.
     */
    public final void setShareConfirmed(SQLiteDatabase db, boolean isConfirmedShared) {
        ContentValues cv = new ContentValues();
        cv.put("isConfirmShare", isConfirmedShared ? 1 : 0);
        if (db.update("User", cv, null, null) == 0) {
            db.insert("User", null, cv);
        }
    }

    /**
     * A null mode is ignored; update only.
     */
    public final void setLocationMode(SQLiteDatabase db, Integer locationMode) {
        if (locationMode == null) return;

        ContentValues cv = new ContentValues();
        cv.put("locationMode", locationMode);
        db.update("User", cv, null, null);
    }

    /**
     * Reads the column as text and parses it. Returns 13 when there is no row or the text is NULL
     * or empty; text that is not a decimal integer makes parseInt throw NumberFormatException.
     */
    public final int getLocationMode(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT locationMode FROM User", null);
        int locationMode = 13;
        if (cursor.moveToFirst()) {
            String locationModeStr = cursor.getString(0);
            if (!(locationModeStr == null || locationModeStr.length() == 0)) {
                locationMode = Integer.parseInt(locationModeStr);
            }
        }
        cursor.close();
        return locationMode;
    }

    /**
     * Rebuilds the whole Card table. Each active payment method of a listed type becomes a card
     * built by PaymentCard2.Companion; these are sorted by typeOrder, and the credit cards are
     * spliced in after the first cash-like entry. Everything is then inserted and defaults are
     * picked by saveCardsAndSelectDefault, whose card id is returned.
     */
    public final String replaceAllCards(SQLiteDatabase db, SharedPreferences sharedPref, List<PaymentCard2> creditCards, List<PaymentMethod> paymentMethods, String vendorFilter) {
        List<PaymentCard2> paymentCards = new ArrayList<>();
        // The where clause "1" deletes every row. This runs first, so a null or empty method list
        // still leaves only the credit cards in the table.
        db.delete("Card", "1", null);

        // Payment methods are saved to FleetInfoStore only when the list is non-empty, and the
        // PaxWallet entry can only be added inside this branch.
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            FleetInfoStore.instance.savePaymentMethods(db, paymentMethods);

            for (PaymentMethod paymentMethod : paymentMethods) {
                if (paymentMethod.isActive() && paymentMethod.getType() != null) {
                    String type = paymentMethod.getType();
                    // Types are matched case-sensitively, and an unlisted type adds nothing. The
                    // null check above is needed because switching on a null String throws.
                    switch (type) {
                        case "cash":
                            paymentCards.add(PaymentCard2.Companion.createCash());
                            break;
                        case "fleetCard":
                            paymentCards.add(PaymentCard2.Companion.createFleetCard());
                            break;
                        case "prepaid":
                            // The currency is read from FleetInfoStore at this point, after
                            // savePaymentMethods has run.
                            String currencyIso = FleetInfoStore.instance.getCurrencyIso(db);
                            paymentCards.add(PaymentCard2.Companion.createPrepaid(currencyIso, paymentMethod.getBalance()));
                            break;
                        case "directBilling":
                            paymentCards.add(PaymentCard2.Companion.createDirectBilling(paymentMethod.getCorporateName()));
                            break;
                        case "externalWallet":
                            paymentCards.add(PaymentCard2.Companion.createExternalWallet(paymentMethod));
                            break;
                        case "TnGeWallet":
                            paymentCards.add(PaymentCard2.Companion.createTnGeWallet());
                            break;
                        case "Vipps":
                            paymentCards.add(PaymentCard2.Companion.createVipps());
                            break;
                    }
                }
            }

            LoyaltyInfo walletSetting = FleetInfoStore.instance.getWalletSetting(db);
            // The wallet entry is added only when enable is exactly Boolean.TRUE; a null value
            // counts as off.
            if (walletSetting != null && Intrinsics.areEqual(walletSetting.getEnable(), Boolean.TRUE)) {
                paymentCards.add(PaymentCard2.Companion.createPaxWallet());
            }
        }

        // Display order of the non-credit payment types; unknown types go last
        final ArrayList<String> typeOrder = CollectionsKt.arrayListOf(new String[]{"Vipps", "PaxWallet", "TnGeWallet", "externalWallet", "cash", "prepaid", "directBilling", "fleetCard"});

        // Ranks each entry by its position in typeOrder, with unknown types mapped to
        // Integer.MAX_VALUE. sortedWith is stable, so entries of equal rank keep insertion order;
        // for example [cash, Vipps, other] sorts to [Vipps, cash, other].
        ArrayList<PaymentCard2> sortedPaymentCards = new ArrayList<>(CollectionsKt.sortedWith(paymentCards, new Comparator<PaymentCard2>() {
            @Override
            public final int compare(PaymentCard2 first, PaymentCard2 second) {
                int firstIndex = CollectionsKt.indexOf(typeOrder, first.getCardType());
                Integer firstRank = firstIndex == -1 ? Integer.MAX_VALUE : firstIndex;
                int secondIndex = CollectionsKt.indexOf(typeOrder, second.getCardType());
                return ComparisonsKt.compareValues(firstRank, secondIndex != -1 ? secondIndex : Integer.MAX_VALUE);
            }
        }));

        // Credit cards are inserted right after the first cash-like entry
        int cashCardIndex = -1;
        int index = 0;
        // The first entry whose type is in extraTypes sets the splice point. For example, sorted
        // [Vipps, TnGeWallet, cash] gives index 1, so the credit cards go between TnGeWallet and
        // cash.
        String[] extraTypes = new String[]{"cash", "PaxWallet", "TnGeWallet", "externalWallet"};
        for (PaymentCard2 card : sortedPaymentCards) {
            if (ArraysKt.contains(extraTypes, card.getCardType())) {
                cashCardIndex = index;
                break;
            }
            index++;
        }

        // Each credit card's gateway is set to "credit" on the caller's own objects before
        // insertion.
        Collection<PaymentCard2> creditCardCollection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(creditCards, 10));
        for (PaymentCard2 creditCard : creditCards) {
            creditCard.setGateway("credit");
            creditCardCollection.add(creditCard);
        }

        // With no cash-like entry, the credit cards are appended at the end.
        if (cashCardIndex != -1) {
            sortedPaymentCards.addAll(cashCardIndex + 1, creditCardCollection);
        } else {
            sortedPaymentCards.addAll(creditCardCollection);
        }

        return saveCardsAndSelectDefault(db, sharedPref, sortedPaymentCards, vendorFilter);
    }

    /**
     * Inserts every card in list order and picks defaults. A card whose token matches the
     * preference token for its kind is flagged before insert. If no local card matched, the first
     * non-cross card whose gateway equals the vendor (ignoring case, or any card when the vendor
     * is empty) becomes the local default. Cross cards get the same fallback. Returns the id of
     * the last card marked default, or null.
     */
    public final String saveCardsAndSelectDefault(SQLiteDatabase db, SharedPreferences sharedPref, List<PaymentCard2> listCard, String vendor) {
        String cleanVendor = vendor;
        // A vendor starting with "ex" has every "ex" removed, not just the prefix; for example
        // "exflex" becomes "fl".
        if (vendor != null && StringsKt.startsWith(vendor, "ex", false)) {
            cleanVendor = StringsKt.replace(vendor, "ex", "", false);
        }

        String localToken = INSTANCE.getLocalToken(db, sharedPref);
        String crossToken = INSTANCE.getCrossToken(db, sharedPref);
        String defaultCardId = null;

        boolean hasLocalDefault = false;
        boolean hasCrossDefault = false;

        for (PaymentCard2 creditCard : listCard) {
            if (creditCard.isCrossZone()) {
                // In this branch a null crossToken from preferences can match a card whose cross
                // token is also null, whereas the local branch requires a non-null token.
                if (Intrinsics.areEqual(creditCard.getCrossToken(), crossToken)) {
                    hasCrossDefault = true;
                    // Flags are set before cardToValues runs, so the inserted row carries
                    // c_default=1; cards that do not match keep the isDefault they arrived with.
                    creditCard.setDefault(true);
                    defaultCardId = creditCard.getId();
                }
            } else {
                if (localToken != null && Intrinsics.areEqual(creditCard.getLocalToken(), localToken)) {
                    hasLocalDefault = true;
                    creditCard.setDefault(true);
                    defaultCardId = creditCard.getId();
                }
            }

            ContentValues cv = INSTANCE.cardToValues(creditCard);
            db.insert("Card", null, cv);
        }

        // The fallbacks run after all inserts because setDefaultLocalCard and setDefaultCrossCard
        // update existing rows by token.
        if (!hasLocalDefault) {
            for (PaymentCard2 creditCard : listCard) {
                if (creditCard.isCrossZone()) {
                    continue;
                } else if (cleanVendor == null || cleanVendor.length() == 0 || StringsKt.equals(cleanVendor, creditCard.getGateway(), true)) {
                    defaultCardId = creditCard.getId();
                    // Passing true leaves the stored local preference token unchanged; the cross
                    // fallback below does save its token.
                    INSTANCE.setDefaultLocalCard(db, sharedPref, creditCard.getLocalToken(), true);
                    break;
                }
            }
        }

        if (!hasCrossDefault) {
            for (PaymentCard2 creditCard : listCard) {
                if (creditCard.isCrossZone()) {
                    if (cleanVendor == null || cleanVendor.length() == 0 || StringsKt.equals(cleanVendor, creditCard.getGateway(), true)) {
                        defaultCardId = creditCard.getId();
                        INSTANCE.setDefaultCrossCard(db, sharedPref, creditCard.getCrossToken());
                        break;
                    }
                }
            }
        }

        return defaultCardId;
    }

    public final String getCountryCode(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT countryPCode FROM User", null);
        String countryCode = null;
        if (cursor.moveToFirst()) {
            countryCode = cursor.getString(0);
        }
        cursor.close();
        return countryCode;
    }

    /**
     * Joins first and last name with a space and trims the result, so a missing part leaves no
     * stray space; for example "first" and NULL give "first". Returns an empty string when no row
     * exists.
     */
    public final String getUserName(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT firstName,lastName FROM User", null);
        String userName = "";
        if (cursor.moveToFirst()) {
            userName = StringsKt.trim((cursor.isNull(0) ? "" : cursor.getString(0)) + " " + (cursor.isNull(1) ? "" : cursor.getString(1))).toString();
        }
        cursor.close();
        return userName;
    }

    /**
     * Update only; a null token clears the column, and nothing is stored without a User row.
     */
    public final void setDeviceToken(SQLiteDatabase db, String deviceToken) {
        ContentValues cv = new ContentValues();
        cv.put("deviceToken", deviceToken);
        db.update("User", cv, null, null);
    }

    /**
     * Update only; nothing is stored without a User row.
     */
    public final void setSessionToken(SQLiteDatabase db, String sessionToken) {
        ContentValues cv = new ContentValues();
        cv.put("sessionToken", sessionToken);
        db.update("User", cv, null, null);
    }

    /**
     * Counts every card row, local and cross together; returns 0 for an empty table.
     */
    public final int getCardCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Card", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * Drops the stored account: the User row and its cards.
     */
    public final void clearUserData(SQLiteDatabase db) {
        // Removes every row of both tables. Tokens in preferences stay, but getLocalToken and
        // getCrossToken return null for them because the saved userId no longer matches the now
        // empty userId.
        db.delete("User", "1", null);
        db.delete("Card", "1", null);
    }

    // The stored corporate status of the passenger; null when no user is stored.
    public final CorporateInfo getCorporateInfo(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT corporateInfoStatus FROM User", null);
        CorporateInfo corporateInfo = null;
        if (cursor.moveToFirst()) {
            // Only the status is filled in on the returned object.
            corporateInfo = new CorporateInfo();
            corporateInfo.setStatus(cursor.getInt(0));
        }
        cursor.close();
        return corporateInfo;
    }

    // Whether the stored profile says the passenger's email is verified.
    public final boolean isEmailVerified(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT profileModel FROM User", null);
        UserProfile profile = null;
        if (cursor.moveToFirst()) {
            String profileModel = cursor.getString(0);
            if (profileModel != null && profileModel.length() > 0) {
                profile = new Gson().fromJson(profileModel, UserProfile.class);
            }
        }
        cursor.close();
        // The stored text "null", a missing row, or an emailVerified value other than exactly TRUE
        // all give false.
        return profile != null && Intrinsics.areEqual(profile.getEmailVerified(), Boolean.TRUE);
    }
}
