/*
 * Stores each booking's receipt as a Gson JSON string in the Receipt table, keyed by bookId, and
 * reads it back into a BookingReceipt. Deleting a booking removes its receipt row and then hands
 * the rest of the booking's local data to BookQueries.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the Receipt table: one receipt (as JSON) per booking id.
 */
public final class ReceiptDao {

    public static final ReceiptDao INSTANCE = new ReceiptDao();

    public final void saveReceipt(SQLiteDatabase db, BookingReceipt receipt) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", receipt.getBookId());
        cv.put("receipt", new Gson().toJson(receipt));
        // Update comes first, and insert runs only when no row matched (0 rows changed), so saving
        // the same booking again replaces its JSON rather than adding a second row.
        if (db.update("Receipt", cv, "bookId=?", new String[]{receipt.getBookId()}) == 0) {
            db.insert("Receipt", null, cv);
        }
    }

    public final BookingReceipt getReceipt(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT receipt FROM Receipt WHERE bookId=?", new String[]{bookId});
        BookingReceipt receipt = null;
        // The result is null when no row matches bookId.
        if (cursor.moveToFirst()) {
            receipt = new Gson().fromJson(cursor.getString(0), BookingReceipt.class);
        }
        cursor.close();
        return receipt;
    }

    /** Drops the booking from the local store: its receipt, row and chat. */
    public final void deleteBook(SQLiteDatabase db, String bookId) {
        db.delete("Receipt", "bookId=?", new String[]{bookId});
        // The receipt row is removed first, then BookQueries clears the booking's remaining data.
        BookQueries.INSTANCE.onBookRemoved(db, bookId);
    }
}
