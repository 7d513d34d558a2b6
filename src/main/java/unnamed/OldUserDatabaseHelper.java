package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the legacy plain user database (Cabline.db) so AppDataRepository can copy its User row into
 * the encrypted database before deleting the file. It makes no tables of its own.
 */
public final class OldUserDatabaseHelper extends SQLiteOpenHelper {

    public OldUserDatabaseHelper(Context context) {
        super(context, "Cabline.db", null, 1);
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
}
