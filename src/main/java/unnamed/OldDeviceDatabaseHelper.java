package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the legacy plain device database (device.db) so AppDataRepository can carry its fleet code
 * over to the encrypted database before deleting the file. It makes no tables of its own.
 */
public final class OldDeviceDatabaseHelper extends SQLiteOpenHelper {

    public static final Companion Companion = new Companion();

    public OldDeviceDatabaseHelper(Context context) {
        super(context, "device.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final class Companion {

        /** The fleet code kept in the legacy Device table, or null when there is none. */
        public final String readDeviceData(SQLiteDatabase db) {
            Cursor cursor = db.rawQuery("SELECT fleetCode FROM Device", null);
            String fleetCode = null;
            if (cursor.moveToFirst()) {
                fleetCode = cursor.getString(0);
            }
            cursor.close();
            return fleetCode;
        }
    }
}
