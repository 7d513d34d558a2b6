package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the Address table: the user's saved places (home, frequent) and the places of
 * past bookings, each stored as location JSON with its kind.
 */
public final class AddressDao {

    public static final AddressDao INSTANCE = new AddressDao();

    private static final int HOME = 0;
    private static final int FREQUENT = 1;
    private static final int RECENT = 2;

    private void insert(SQLiteDatabase db, String address, int type) {
        ContentValues cv = new ContentValues();
        cv.put("address", address);
        cv.put("addressType", type);
        db.insert("Address", null, cv);
    }

    /** Replaces the saved places with the ones from the profile; recent places stay. */
    public final void saveAddresses(SQLiteDatabase db, List<Location2> homeAddresses, List<Location2> frequentAddresses) {
        db.delete("Address", "addressType!=?", new String[]{String.valueOf(RECENT)});
        if (homeAddresses != null) {
            for (Location2 location : homeAddresses) {
                insert(db, new Gson().toJson(location), HOME);
            }
        }
        if (frequentAddresses != null) {
            for (Location2 location : frequentAddresses) {
                insert(db, new Gson().toJson(location), FREQUENT);
            }
        }
    }

    /** Keeps a place given as location JSON among the recent ones. */
    public final void saveAddress(SQLiteDatabase db, String address) {
        insert(db, address, RECENT);
    }

    /** Keeps the pickup and destination of a booking among the recent places. */
    public final void saveBook(SQLiteDatabase db, Booking book) {
        if (book.getPickup() != null) {
            insert(db, new Gson().toJson(book.getPickup()), RECENT);
        }
        if (book.getDestination() != null) {
            insert(db, new Gson().toJson(book.getDestination()), RECENT);
        }
    }

    public final List<Location2> getAddresses(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT address FROM Address ORDER BY addressType, rowid", null);
        ArrayList<Location2> addresses = new ArrayList<>();
        while (cursor.moveToNext()) {
            addresses.add(new Gson().fromJson(cursor.getString(0), Location2.class));
        }
        cursor.close();
        return addresses;
    }
}
