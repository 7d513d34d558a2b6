/*
 * Reads and writes single columns of the one-row TripState table, through a SQLCipher database
 * that the caller opens and passes in. Every write goes through save, which updates the row and
 * inserts one only when the table is empty. This keeps the table at a single row and leaves the
 * other columns alone on update. The trip state is stored as Gson JSON text, and the flags as
 * integers.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the single-row TripState table: the trip in progress, the fleet level, and the
 * debug and trip-tracking flags.
 */
public final class TripStateDao {

    public static final TripStateDao INSTANCE = new TripStateDao();

    private void save(SQLiteDatabase db, ContentValues cv) {
        // update with no where clause changes every row and returns their count; 0 means no row
        // exists yet, and only then is one inserted.
        if (db.update("TripState", cv, null, null) == 0) {
            db.insert("TripState", null, cv);
        }
    }

    private int getInt(SQLiteDatabase db, String column) {
        // An empty table yields 0, so isDebugMode reads false until the column has been set.
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM TripState", null);
        int value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }

    public final void saveTripState(SQLiteDatabase db, TripState tripState) {
        ContentValues cv = new ContentValues();
        // A null tripState stores SQL NULL, the same as clearTripState.
        cv.put("tripState", tripState == null ? null : new Gson().toJson(tripState));
        save(db, cv);
    }

    public final TripState getTripState(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT tripState FROM TripState", null);
        TripState tripState = null;
        // A NULL column is not parsed, so both an empty table and a cleared state return null.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            tripState = new Gson().fromJson(cursor.getString(0), TripState.class);
        }
        cursor.close();
        return tripState;
    }

    public final void clearTripState(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.putNull("tripState");
        save(db, cv);
    }

    public final void setFleetLevel(SQLiteDatabase db, int level) {
        ContentValues cv = new ContentValues();
        cv.put("fleetLevel", level);
        save(db, cv);
    }

    public final boolean isDebugMode(SQLiteDatabase db) {
        return getInt(db, "debugMode") > 0;
    }

    public final void setTripTracking(SQLiteDatabase db, boolean tracking) {
        ContentValues cv = new ContentValues();
        cv.put("tripTracking", tracking ? 1 : 0);
        save(db, cv);
    }
}
