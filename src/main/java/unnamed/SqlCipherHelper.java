/*
 * Opens the encrypted SQLCipher database on first use and keeps one open handle until
 * closeDatabase. The column strings below serve two purposes: they create each table, and they are
 * handed to SqliteTableMigrator to rebuild existing tables. getDatabase is synchronized, so
 * callers on several threads share one open and one version check. The stored version is compared
 * with VERSION on each fresh open, and it is written only after every table has been created or
 * rebuilt.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the app's encrypted database once and hands the same handle to every DAO call. The tables
 * are made on first open; when VERSION grows, each existing table is rebuilt with the columns below,
 * keeping the values of the columns it still has.
 */
public final class SqlCipherHelper {

    /**
     * getDatabasePath resolves this name inside the app's own database directory.
     */
    private static final String NAME = "customer.db";
    private static final String PASSWORD = "customer";
    /**
     * Any difference from the file's version triggers the table pass, whether the file's version
     * is lower or higher. A new file holds SQLite's default version 0, so with VERSION 1 the first
     * open creates every table.
     */
    private static final int VERSION = 1;

    /**
     * These column lists have no keys or constraints. A change to any of them reaches existing
     * installs only when VERSION also changes, because the rebuild runs only on a version
     * mismatch.
     */
    public static final String USER = "userId TEXT, fleetId TEXT, phone TEXT, countryPCode TEXT, fullPhone TEXT, support_id TEXT, "
            + "firstName TEXT, lastName TEXT, email TEXT, rank INTEGER, keyLanguages TEXT, addBannerAdsPegasus INTEGER, "
            + "profileModel TEXT, dataObjEncode TEXT, ic_image TEXT, corporateId TEXT, corporateName TEXT, "
            + "corporateInfoStatus INTEGER, bookingNumber INTEGER, voipAccount TEXT, deviceToken TEXT, SSAID TEXT, "
            + "tips INTEGER, editedProfile INTEGER, dispatchImmediate INTEGER, provider TEXT, socialUserId TEXT, "
            + "socialPhone TEXT, socialLinked TEXT, pointConfig TEXT, partialPayment TEXT, language TEXT, "
            + "modelListCard TEXT, isConfirmShare INTEGER, locationMode TEXT, sessionToken TEXT";

    public static final String CARD = "c_cardMask TEXT, c_cardHolder TEXT, c_expireddate TEXT, c_cvv TEXT, c_postalcode TEXT, "
            + "c_qrcodeImageUrl TEXT, c_braintreeId TEXT, c_braintreeCrossToken TEXT, c_localFleetId TEXT, "
            + "c_braintreeLocalToken TEXT, c_cardType TEXT, c_privateKeys TEXT, c_default INTEGER, gateway TEXT, logo TEXT, "
            + "searchType INTEGER";

    public static final String FLEET_INFO = "founderFundSetting TEXT, menuId TEXT, logo TEXT, website TEXT, name TEXT, phone TEXT, "
            + "unitDistance TEXT, maximumBookAhead INTEGER, requiredDestination INTEGER, contactLessChange INTEGER, "
            + "allowCreateBookingEstimateGtBalance INTEGER, allowPaxCreateBookingEstimateGtBalance INTEGER, "
            + "allowPaxCreateBookingWhenWalletIsZero INTEGER, forceCreditCardToCreateBooking INTEGER, creditExcessFlow INTEGER, "
            + "tipActive INTEGER, superApp INTEGER, capitalLetter INTEGER, oneActiveOnDemandBooking INTEGER, homeHeading TEXT, "
            + "googleAddress INTEGER, format24Hour TEXT, showTrackLink INTEGER, remindRateApp INTEGER, cashExcessFlow INTEGER, "
            + "wrongPsg INTEGER, carTypeInfo INTEGER, showCompany INTEGER, drvRating INTEGER, carRating INTEGER, "
            + "referralFleet TEXT, intercityActive TEXT, deliveryActive TEXT, transportActive TEXT, foodActive TEXT, "
            + "limitItemValue TEXT, limitItemByCurrencies TEXT, martActive TEXT, referralDomain TEXT, voipSetting TEXT, "
            + "showEstimatedFare INTEGER, remindPaxToRate INTEGER, isPartyLoc TEXT, dispatch3rd TEXT, multiGateway TEXT, "
            + "oneTapRideToCreateBooking TEXT, simpleMenu TEXT, lockPickupPoint TEXT, bookNowLabel TEXT, bookLaterLabel TEXT, "
            + "timezone TEXT, additionalFees INTEGER, getCountryCode TEXT, countryName TEXT, brandName TEXT, "
            + "globalZoneDisplayName TEXT, fleetToken TEXT, pGoogleKey TEXT, pClientId TEXT, pSecretKey TEXT, googleKey TEXT, "
            + "clientId TEXT, secretKey TEXT, waitingForProcessLabel TEXT, aboutSetting TEXT, rounding TEXT, "
            + "walletSettingModel TEXT, outstandingSetting TEXT, tipPaymentMethod TEXT, tipDefaultValues TEXT, appShortcuts TEXT, "
            + "SOSDefault TEXT, SyncPaxProfile TEXT, additionalService TEXT, generalSetting TEXT, limitPOBDistance TEXT, "
            + "maskedPhoneNumber TEXT, serviceTypes TEXT, paxReferral TEXT, translationSetting TEXT, faceMaskAuth TEXT, "
            + "playbackSetting TEXT, eventSetting TEXT, fleet_email_support TEXT, fleet_support_social TEXT, "
            + "carTypeSelectMode TEXT, mapSetting TEXT, socialSetting TEXT, SMSMarketing TEXT, userReferralModel TEXT, "
            + "referralModel TEXT, referralInfoModel TEXT, updatedTime INTEGER";

    public static final String PAYMENT_METHOD = "p_type TEXT, P_isActive INTEGER, zipCode INTEGER, p_require_email INTEGER, "
            + "p_require_name INTEGER, p_bank_verification INTEGER, p_gateway TEXT, chargeExtraType TEXT, "
            + "chargeExtraAmount REAL, corporateName TEXT, p_balance REAL, p_iconUrl TEXT, p_label TEXT, p_paxApp INTEGER, "
            + "p_useCheckoutPage INTEGER, p_support_methods TEXT";

    public static final String CURRENCY = "C_iso TEXT, C_symbol TEXT";

    public static final String DEVICE = "fleetCode TEXT, fleetId TEXT, phone TEXT, country TEXT, deviceId TEXT, sosNumber TEXT, "
            + "mapToken TEXT, mapImage TEXT, mapProvider TEXT, rating INTEGER, ratingStatus INTEGER, ratingComment TEXT, "
            + "ratingId TEXT, shareLocation INTEGER, refreshToken TEXT, accessToken TEXT, sessionId TEXT, "
            + "credentialDeviceId TEXT, accessTokenExpiry INTEGER, server TEXT, serverName TEXT, serverFleetId TEXT, "
            + "serverLocation TEXT, serverClientId TEXT, serverClientSecret TEXT, reportUrl TEXT, menuApiUrl TEXT, "
            + "serverImage TEXT, currencyTopup TEXT, wlblUpdate INTEGER, mqttConfig TEXT, addition TEXT, location TEXT, "
            + "serverInfo TEXT, hydraConfig TEXT, termsModel TEXT, reminded INTEGER";

    public static final String FLEET_RESPONSE = "fleetCode TEXT, server TEXT, response TEXT";

    public static final String TRIP_STATE = "tripState TEXT, fleetLevel INTEGER, debugMode INTEGER, tripTracking INTEGER";

    public static final String ADDRESS = "address TEXT, addressType INTEGER";

    public static final String RECEIPT = "bookId TEXT, receipt TEXT";

    /**
     * The DEFAULT 0 columns read as 0 in rows inserted without them.
     */
    public static final String BOOK = "bookId TEXT, status INTEGER, book TEXT, flag INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, "
            + "hidden INTEGER DEFAULT 0, isRead INTEGER DEFAULT 0, progress INTEGER, locations TEXT, eta TEXT, cities TEXT, corporateId TEXT";

    public static final String MESSAGE = "messageId TEXT, bookId TEXT, status INTEGER, createdTime TEXT, message TEXT, translated TEXT";

    /**
     * Each pair is a table name and its column list. Tables are created or rebuilt in this order.
     */
    private static final String[][] TABLES = {
            {"User", USER}, {"Card", CARD}, {"FleetInfo", FLEET_INFO}, {"PaymentMethod", PAYMENT_METHOD},
            {"Currency", CURRENCY}, {"Device", DEVICE}, {"FleetResponse", FLEET_RESPONSE}, {"TripState", TRIP_STATE},
            {"Address", ADDRESS}, {"Receipt", RECEIPT}, {"Book", BOOK}, {"Message", MESSAGE}};

    private final Context context;
    /**
     * The handle shared by all callers. It is null until the first getDatabase call and again
     * after closeDatabase.
     */
    private SQLiteDatabase database;

    public SqlCipherHelper(Context context) {
        this.context = context;
    }

    /**
     * The database is reopened if another part of the app closed it, and each reopen checks the
     * version again.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            // SQLCipher's native libraries must be loaded before the open call below.
            SQLiteDatabase.loadLibs(context);
            database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(NAME), PASSWORD, null);
            if (database.getVersion() != VERSION) {
                for (String[] table : TABLES) {
                    if (hasTable(database, table[0])) {
                        // The table already exists, so it is rebuilt rather than created.
                        SqliteTableMigrator.recreateTableCipher(database, table[0], table[1]);
                    } else {
                        database.execSQL("CREATE TABLE " + table[0] + "(" + table[1] + ")");
                    }
                }
                // Written only after every table is done, so an exception partway through leaves
                // the old version in the file.
                database.setVersion(VERSION);
            }
        }
        return database;
    }

    /**
     * Clearing the field makes the next getDatabase call reopen the file. When nothing is open,
     * this does nothing.
     */
    public synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String name) {
        // The name is bound as a parameter and compared against sqlite_master's list of tables.
        // moveToFirst is true when a matching row exists.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{name});
        boolean exists = cursor.moveToFirst();
        // The cursor is closed before returning, so nothing stays open after the check.
        cursor.close();
        return exists;
    }
}
