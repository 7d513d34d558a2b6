/*
 * Reads and writes named columns of one Device row and of keyed FleetResponse rows, in an
 * SQLCipher database handed to every call. Writes to Device go through save, which updates every
 * Device row and inserts only when nothing was updated, so the table keeps a single row once
 * created. Device reads query all rows and take the first. Flags are stored as 1 or 0 and
 * structured values as Gson JSON text, read back through getFlag and getJson. saveFleetResponse
 * also refreshes the termsModel and hydraConfig columns that getTermsModel and getHydraConfig
 * read.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the single-row Device table (fleet code, server settings, credentials, map token,
 * rating in progress, ...) and the FleetResponse table (fleet configs keyed by fleet code and server).
 */
public final class DeviceStore {

    /**
     * The class keeps no fields, so each call works only on the database it is passed.
     */
    public static final DeviceStore instance = new DeviceStore();

    /**
     * update with a null where clause changes every Device row and returns the count. A count of 0
     * means the table is empty, so the same values become its first row. On update, columns not in
     * cv keep their values.
     */
    private void save(SQLiteDatabase db, ContentValues cv) {
        if (db.update("Device", cv, null, null) == 0) {
            db.insert("Device", null, cv);
        }
    }

    /**
     * A null value is stored as SQL NULL, which is how the clear methods below blank a column.
     */
    private void saveString(SQLiteDatabase db, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        save(db, cv);
    }

    private String[] getStrings(SQLiteDatabase db, String... columns) {
        // The result follows the order of columns, for example getStrings(db, "phone", "country")
        // gives {phone, country}.
        Cursor cursor = db.rawQuery("SELECT " + String.join(",", columns) + " FROM Device", null);
        String[] values = new String[columns.length];
        // With no Device row yet, every entry stays null, which callers read as unset.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < columns.length; i++) {
                // A numeric column comes back as its text, for example a stored rating of 4 reads
                // as "4".
                values[i] = cursor.getString(i);
            }
        }
        cursor.close();
        return values;
    }

    private String getString(SQLiteDatabase db, String column) {
        return getStrings(db, column)[0];
    }

    /**
     * A stored 1 reads true; 0, a negative number or a null column reads false.
     */
    private boolean getFlag(SQLiteDatabase db, String column) {
        String value = getString(db, column);
        return value != null && Integer.parseInt(value) > 0;
    }

    /**
     * A null column and an empty one both give null; otherwise Gson builds an instance of type
     * from the stored JSON.
     */
    private <T> T getJson(SQLiteDatabase db, String column, Class<T> type) {
        String json = getString(db, column);
        return json == null || json.length() == 0 ? null : new Gson().fromJson(json, type);
    }

    public final void saveFleetCode(SQLiteDatabase db, String fleetCode) {
        saveString(db, "fleetCode", fleetCode);
    }

    public final String getFleetCode(SQLiteDatabase db) {
        return getString(db, "fleetCode");
    }

    /**
     * A null code and an empty code count alike, so a code cleared to either counts as unknown.
     */
    public final boolean isUnknownFleet(SQLiteDatabase db) {
        String fleetCode = getFleetCode(db);
        return fleetCode == null || fleetCode.length() == 0;
    }

    public final void saveFleetId(SQLiteDatabase db, String fleetId) {
        saveString(db, "fleetId", fleetId);
    }

    public final String getFleetId(SQLiteDatabase db) {
        return getString(db, "fleetId");
    }

    /**
     * Goes to the deviceId column, separate from the credentialDeviceId column that saveServerUrls
     * writes.
     */
    public final void saveId(SQLiteDatabase db, String id) {
        saveString(db, "deviceId", id);
    }

    /**
     * Phone and country change together in a single update.
     */
    public final void savePhoneAndCountry(SQLiteDatabase db, String phone, String country) {
        ContentValues cv = new ContentValues();
        cv.put("phone", phone);
        cv.put("country", country);
        save(db, cv);
    }

    /** {phone, country} */
    public final String[] getPhoneAndCountry(SQLiteDatabase db) {
        return getStrings(db, "phone", "country");
    }

    public final void saveSosNumber(SQLiteDatabase db, String number) {
        saveString(db, "sosNumber", number);
    }

    public final String getSosNumber(SQLiteDatabase db) {
        return getString(db, "sosNumber");
    }

    /**
     * Stores NULL, so getSosNumber then returns null.
     */
    public final void clearSosNumber(SQLiteDatabase db) {
        saveString(db, "sosNumber", null);
    }

    public final void saveMapToken(SQLiteDatabase db, String mapToken) {
        saveString(db, "mapToken", mapToken);
    }

    public final String getMapToken(SQLiteDatabase db) {
        return getString(db, "mapToken");
    }

    /**
     * mapToken shares its column with saveMapToken, so whichever of the two runs last wins.
     */
    public final void saveMapImageAndToken(SQLiteDatabase db, String mapImage, String mapToken, String mapProvider) {
        ContentValues cv = new ContentValues();
        cv.put("mapImage", mapImage);
        cv.put("mapToken", mapToken);
        cv.put("mapProvider", mapProvider);
        save(db, cv);
    }

    /** {mapImage, mapToken} */
    public final String[] getMapImageAndToken(SQLiteDatabase db) {
        return getStrings(db, "mapImage", "mapToken");
    }

    public final String getMapProvider(SQLiteDatabase db) {
        return getString(db, "mapProvider");
    }

    /**
     * rating and status go in as integers and come back from getRatingInfo as decimal text.
     */
    public final void saveRating(SQLiteDatabase db, int rating, int status, String comment, String ratingId) {
        ContentValues cv = new ContentValues();
        cv.put("rating", rating);
        cv.put("ratingStatus", status);
        cv.put("ratingComment", comment);
        cv.put("ratingId", ratingId);
        save(db, cv);
    }

    /** {rating, status, comment, ratingId}; all null when no rating is kept. */
    public final String[] getRatingInfo(SQLiteDatabase db) {
        return getStrings(db, "rating", "ratingStatus", "ratingComment", "ratingId");
    }

    /**
     * Blanks, in one update, the four columns that saveRating sets.
     */
    public final void clearRating(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.putNull("rating");
        cv.putNull("ratingStatus");
        cv.putNull("ratingComment");
        cv.putNull("ratingId");
        save(db, cv);
    }

    public final void saveShareLocation(SQLiteDatabase db, boolean shareLocation) {
        ContentValues cv = new ContentValues();
        cv.put("shareLocation", shareLocation ? 1 : 0);
        save(db, cv);
    }

    public final boolean isShareLocation(SQLiteDatabase db) {
        return getFlag(db, "shareLocation");
    }

    /** Stores the session credentials the server hands out. */
    public final void saveServerUrls(SQLiteDatabase db, String refreshToken, String accessToken, String sessionId, String deviceId) {
        ContentValues cv = new ContentValues();
        cv.put("refreshToken", refreshToken);
        cv.put("accessToken", accessToken);
        cv.put("sessionId", sessionId);
        // The device id lands in credentialDeviceId and leaves the column written by saveId
        // untouched.
        cv.put("credentialDeviceId", deviceId);
        save(db, cv);
    }

    public final String getSessionId(SQLiteDatabase db) {
        return getString(db, "sessionId");
    }

    public final String getAccessToken(SQLiteDatabase db) {
        return getString(db, "accessToken");
    }

    /** True once a stored expiry time (ms) has passed. */
    public final boolean isAccessTokenExpired(SQLiteDatabase db) {
        // Nothing stored means not expired, which is the state clearExpiry restores. A stored 1000
        // counts as expired at any later time in milliseconds.
        String expiry = getString(db, "accessTokenExpiry");
        return expiry != null && Long.parseLong(expiry) < System.currentTimeMillis();
    }

    public final void clearExpiry(SQLiteDatabase db) {
        saveString(db, "accessTokenExpiry", null);
    }

    /**
     * All eight server fields are written in one update, and fleetId also goes to serverFleetId,
     * which getServerConfig reads.
     */
    public final void saveServerSettings(SQLiteDatabase db, String server, String serverName, String fleetId, String serverLocation,
            String clientId, String clientSecret, String reportUrl, String menuApiUrl) {
        ContentValues cv = new ContentValues();
        cv.put("server", server);
        cv.put("serverName", serverName);
        cv.put("serverFleetId", fleetId);
        // the switch's fleet is the one the next start signs in to
        cv.put("fleetId", fleetId);
        cv.put("serverLocation", serverLocation);
        cv.put("serverClientId", clientId);
        cv.put("serverClientSecret", clientSecret);
        cv.put("reportUrl", reportUrl);
        cv.put("menuApiUrl", menuApiUrl);
        save(db, cv);
    }

    /** {server, serverName, fleetId, serverLocation, clientId, clientSecret, reportUrl, menuApiUrl} */
    public final String[] getServerConfig(SQLiteDatabase db) {
        // Entry 2 of the result comes from serverFleetId, not from the fleetId column that
        // saveFleetId can change later.
        return getStrings(db, "server", "serverName", "serverFleetId", "serverLocation", "serverClientId", "serverClientSecret",
                "reportUrl", "menuApiUrl");
    }

    /**
     * Nulls the same eight columns that getServerConfig reads; the fleetId column, which
     * saveServerSettings also wrote, is left unchanged.
     */
    public final void clearServerConfig(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        for (String column : new String[]{"server", "serverName", "serverFleetId", "serverLocation", "serverClientId",
                "serverClientSecret", "reportUrl", "menuApiUrl"}) {
            cv.putNull(column);
        }
        save(db, cv);
    }

    public final String getServerName(SQLiteDatabase db) {
        return getString(db, "serverName");
    }

    public final String getReportUrl(SQLiteDatabase db) {
        return getString(db, "reportUrl");
    }

    public final String getMenuApiUrl(SQLiteDatabase db) {
        return getString(db, "menuApiUrl");
    }

    /**
     * Reads the mapImage column that saveMapImageAndToken writes.
     */
    public final String getServerImage(SQLiteDatabase db) {
        return getString(db, "mapImage");
    }

    public final FleetResponse.ServerInfo getServerInfo(SQLiteDatabase db) {
        return getJson(db, "serverInfo", FleetResponse.ServerInfo.class);
    }

    /**
     * response must be non-null, since its terms and hydra parts are read below.
     */
    public final void saveFleetResponse(SQLiteDatabase db, String fleetCode, String server, FleetResponse response) {
        ContentValues cv = new ContentValues();
        cv.put("fleetCode", fleetCode);
        cv.put("server", server);
        cv.put("response", new Gson().toJson(response));
        // Upserts on the pair of fleetCode and server: an update that matches no row turns into an
        // insert, so repeated saves for one pair leave one row.
        if (db.update("FleetResponse", cv, "fleetCode=? and server=?", new String[]{fleetCode, server}) == 0) {
            db.insert("FleetResponse", null, cv);
        }
        // the fleet's terms and web app, as getTermsModel and getHydraConfig read them
        saveString(db, "termsModel", response.getTermAndPolicy() == null ? null : new Gson().toJson(response.getTermAndPolicy()));
        // A missing terms or hydra part stores NULL, so switching to a fleet without one clears
        // the previous fleet's value instead of keeping it.
        saveString(db, "hydraConfig", response.getHydra() == null ? null : new Gson().toJson(response.getHydra()));
    }

    public final FleetResponse getFleetResponse(SQLiteDatabase db, String fleetCode, String server) {
        // A pair with no row gives null; when several rows match, only the first row's JSON is
        // parsed.
        Cursor cursor = db.rawQuery("SELECT response FROM FleetResponse WHERE fleetCode=? and server=?", new String[]{fleetCode, server});
        FleetResponse response = null;
        if (cursor.moveToFirst()) {
            response = new Gson().fromJson(cursor.getString(0), FleetResponse.class);
        }
        cursor.close();
        return response;
    }

    public final void saveCurrencyTopup(SQLiteDatabase db, String currency) {
        saveString(db, "currencyTopup", currency);
    }

    public final String getCurrencyTopup(SQLiteDatabase db) {
        return getString(db, "currencyTopup");
    }

    public final void clearCurrencyTopup(SQLiteDatabase db) {
        saveString(db, "currencyTopup", null);
    }

    public final void saveWlblUpdate(SQLiteDatabase db, boolean wlblUpdate) {
        ContentValues cv = new ContentValues();
        cv.put("wlblUpdate", wlblUpdate ? 1 : 0);
        save(db, cv);
    }

    public final boolean isWlblUpdate(SQLiteDatabase db) {
        return getFlag(db, "wlblUpdate");
    }

    public final boolean isReminded(SQLiteDatabase db) {
        return getFlag(db, "reminded");
    }

    public final void saveMqttConfig(SQLiteDatabase db, MqttSettings.MqttConfig config) {
        // A null config stores NULL, so getMqttConfig then returns null.
        saveString(db, "mqttConfig", config == null ? null : new Gson().toJson(config));
    }

    public final MqttSettings.MqttConfig getMqttConfig(SQLiteDatabase db) {
        return getJson(db, "mqttConfig", MqttSettings.MqttConfig.class);
    }

    public final void saveAddition(SQLiteDatabase db, String addition) {
        saveString(db, "addition", addition);
    }

    public final String getAddition(SQLiteDatabase db) {
        return getString(db, "addition");
    }

    /**
     * Stored as Gson JSON, or as NULL when location is null.
     */
    public final void saveLocation(SQLiteDatabase db, LocationUpdate location) {
        saveString(db, "location", location == null ? null : new Gson().toJson(location));
    }

    public final FleetResponse.Hydra getHydraConfig(SQLiteDatabase db) {
        return getJson(db, "hydraConfig", FleetResponse.Hydra.class);
    }

    public final TermsModel getTermsModel(SQLiteDatabase db) {
        return getJson(db, "termsModel", TermsModel.class);
    }
}
