/*
 * Reads and writes the Book and Message tables of an SQLCipher database that each caller passes
 * in. A booking is stored whole as Gson JSON in the book column, with bookId and status copied
 * into their own columns for lookups. Field edits go through editBook, which reads the JSON,
 * changes the object and writes it back. The flag, favorite, hidden, isRead and progress values
 * are written only to their own columns. Messages are stored as JSON too, with status and a
 * translation kept in columns beside it that override or add to the JSON when read back.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for the Book table (each booking as JSON, with its bookId, status and the local
 * flags beside it) and the Message table (chat messages per booking).
 */
public final class BookQueries {

    /**
     * The class keeps no state, so this one shared instance serves every caller; the database is
     * an argument of each method.
     */
    public static final BookQueries INSTANCE = new BookQueries();

    /**
     * Changes only the columns in cv on the booking's row; with no such row nothing is written.
     */
    private void updateBook(SQLiteDatabase db, String bookId, ContentValues cv) {
        db.update("Book", cv, "bookId=?", new String[]{bookId});
    }

    private void setBookInt(SQLiteDatabase db, String bookId, String column, int value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        updateBook(db, bookId, cv);
    }

    private void putBook(SQLiteDatabase db, Booking book) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", book.getBookId());
        cv.put("status", book.getStatus());
        cv.put("book", new Gson().toJson(book));
        // An upsert: the row with this bookId is rewritten when there is one, else a new row is
        // inserted. Rewriting keeps the row's rowid, so a booking saved again keeps its place in
        // the newest-first lists, and its flag columns are left as they were.
        if (db.update("Book", cv, "bookId=?", new String[]{book.getBookId()}) == 0) {
            db.insert("Book", null, cv);
        }
    }

    private List<Booking> getBooks(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        ArrayList<Booking> books = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Each row's first selected column is the booking JSON.
            books.add(new Gson().fromJson(cursor.getString(0), Booking.class));
        }
        cursor.close();
        return books;
    }

    private List<Booking> getVisibleBooks(SQLiteDatabase db, int offset, int limit) {
        // Newest insert first, skipping hidden bookings; with offset 20 and limit 10 this gives
        // the 21st to 30th visible bookings.
        return getBooks(db, "SELECT book FROM Book WHERE hidden=0 ORDER BY rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
    }

    public final void addBook(SQLiteDatabase db, Booking book) {
        putBook(db, book);
    }

    public final void saveBook(SQLiteDatabase db, Booking book) {
        putBook(db, book);
    }

    public final void saveBooks(SQLiteDatabase db, List<Booking> books) {
        for (Booking book : books) {
            putBook(db, book);
        }
    }

    public final Booking getBook(SQLiteDatabase db, String bookId) {
        List<Booking> books = getBooks(db, "SELECT book FROM Book WHERE bookId=?", new String[]{bookId});
        // Null when no row has the bookId; otherwise the first match.
        return books.isEmpty() ? null : books.get(0);
    }

    public final boolean isBookSaved(SQLiteDatabase db, Booking book) {
        Cursor cursor = db.rawQuery("SELECT bookId FROM Book WHERE bookId=?", new String[]{book.getBookId()});
        // True when any row has the booking's id; the stored data is not compared.
        boolean saved = cursor.moveToFirst();
        cursor.close();
        return saved;
    }

    public final boolean hasBooks(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT bookId FROM Book", null);
        boolean hasBooks = cursor.moveToFirst();
        cursor.close();
        return hasBooks;
    }

    public final boolean hasBookStatus(SQLiteDatabase db, String bookId, int status) {
        Cursor cursor = db.rawQuery("SELECT bookId FROM Book WHERE bookId=? and status=?", new String[]{bookId, String.valueOf(status)});
        boolean hasStatus = cursor.moveToFirst();
        cursor.close();
        return hasStatus;
    }

    public final String getLastBookId(SQLiteDatabase db) {
        // The id of the most recently inserted row. Bookings saved again are updated in place, so
        // they do not become the last one.
        Cursor cursor = db.rawQuery("SELECT bookId FROM Book ORDER BY rowid DESC LIMIT 1", null);
        String bookId = null;
        if (cursor.moveToFirst()) {
            bookId = cursor.getString(0);
        }
        cursor.close();
        return bookId;
    }

    /**
     * getBookHistory, getBooksPage, getBookRange and getBookPage all return the same visible,
     * newest-first page.
     */
    public final List<Booking> getBookHistory(SQLiteDatabase db, int offset, int limit) {
        return getVisibleBooks(db, offset, limit);
    }

    public final List<Booking> getBooksPage(SQLiteDatabase db, int offset, int limit) {
        return getVisibleBooks(db, offset, limit);
    }

    public final List<Booking> getBookRange(SQLiteDatabase db, int offset, int limit) {
        return getVisibleBooks(db, offset, limit);
    }

    public final List<Booking> getBookPage(SQLiteDatabase db, int offset, int limit) {
        return getVisibleBooks(db, offset, limit);
    }

    /** Applies a change to the stored booking and writes it back. */
    private void editBook(SQLiteDatabase db, String bookId, java.util.function.Consumer<Booking> edit) {
        Booking book = getBook(db, bookId);
        // A bookId that is not stored is skipped silently; edit then never runs.
        if (book != null) {
            edit.accept(book);
            putBook(db, book);
        }
    }

    public final void updateBookStatus(SQLiteDatabase db, String bookId, int status, String cities, String corporateId) {
        // The status is set in the JSON and, through putBook, in the status column; cities and
        // corporateId are written to their columns only.
        editBook(db, bookId, book -> book.setStatus(status));
        ContentValues cv = new ContentValues();
        cv.put("cities", cities);
        cv.put("corporateId", corporateId);
        updateBook(db, bookId, cv);
    }

    public final void updateBookNote(SQLiteDatabase db, String bookId, String note) {
        editBook(db, bookId, book -> book.setNote(note));
    }

    /** The place the booking now goes to (its destination changed on the way). */
    public final void setBookLocation(SQLiteDatabase db, String bookId, Location2 location) {
        editBook(db, bookId, book -> book.setDestination(location));
    }

    public final void setBookDestination(SQLiteDatabase db, String bookId, Location2 destination) {
        editBook(db, bookId, book -> book.setDestination(destination));
    }

    /** The booking's extra destinations (stops), as changed on the way. */
    public final void setBookLocations(SQLiteDatabase db, String bookId, List<Location2> locations) {
        editBook(db, bookId, book -> book.setExtraDestinations(locations));
    }

    /** The booking's fare and its rate type, as quoted for a changed destination or stop. */
    public final void setBookEta(SQLiteDatabase db, String bookId, int typeRate, BookEta bookETA) {
        // Rate type and estimate are changed together and written in one putBook.
        editBook(db, bookId, book -> {
            book.setEtaTypeRate(typeRate);
            book.setBookETA(bookETA);
        });
    }

    public final void setBookFlag(SQLiteDatabase db, String bookId, boolean flag) {
        // Booleans are kept as 1 or 0; the booking JSON is not touched.
        setBookInt(db, bookId, "flag", flag ? 1 : 0);
    }

    public final void setBookFavorite(SQLiteDatabase db, String bookId, boolean favorite) {
        setBookInt(db, bookId, "favorite", favorite ? 1 : 0);
    }

    public final void setBookHidden(SQLiteDatabase db, String bookId, boolean hidden) {
        setBookInt(db, bookId, "hidden", hidden ? 1 : 0);
    }

    public final void setBookRead(SQLiteDatabase db, String bookId, boolean read) {
        setBookInt(db, bookId, "isRead", read ? 1 : 0);
    }

    public final void setBookProgress(SQLiteDatabase db, String bookId, int progress) {
        setBookInt(db, bookId, "progress", progress);
    }

    /** Drops the booking and its chat. */
    public final void onBookRemoved(SQLiteDatabase db, String bookId) {
        // Both tables are cleared for the id, so no chat outlives its booking.
        db.delete("Book", "bookId=?", new String[]{bookId});
        db.delete("Message", "bookId=?", new String[]{bookId});
    }

    public final void clearBooks(SQLiteDatabase db) {
        // The where clause 1 matches every row, so this and clearBookCache empty the whole table.
        db.delete("Book", "1", null);
    }

    public final void clearBookCache(SQLiteDatabase db) {
        db.delete("Book", "1", null);
    }

    public final void addMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("messageId", model.getId());
        cv.put("bookId", bookId);
        cv.put("status", model.getStatus());
        cv.put("createdTime", model.getTime());
        cv.put("message", new Gson().toJson(model));
        // Inserts unconditionally; updateMessage is the path that first looks for an existing
        // messageId.
        db.insert("Message", null, cv);
    }

    public final void updateMessage(SQLiteDatabase db, ChatMessage model, String bookId) {
        ContentValues cv = new ContentValues();
        cv.put("status", model.getStatus());
        cv.put("message", new Gson().toJson(model));
        // Rewrites the status and JSON of the message with this id; when no row has it, the
        // message is added under bookId. An update leaves the row's bookId and createdTime as
        // first stored.
        if (db.update("Message", cv, "messageId=?", new String[]{model.getId()}) == 0) {
            addMessage(db, model, bookId);
        }
    }

    public final void saveMessages(SQLiteDatabase db, List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            // Each message is filed under its own bookId.
            updateMessage(db, message, message.getBookId());
        }
    }

    public final ArrayList<ChatMessage> getMessages(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.rawQuery("SELECT message, status, translated FROM Message WHERE bookId=? ORDER BY rowid", new String[]{bookId});
        ArrayList<ChatMessage> messages = new ArrayList<>();
        while (cursor.moveToNext()) {
            ChatMessage message = new Gson().fromJson(cursor.getString(0), ChatMessage.class);
            // The status column wins over the status in the JSON, since status changes are written
            // to the column alone.
            message.setStatus(cursor.getInt(1));
            if (!cursor.isNull(2)) {
                // A translation is stored in its own column and attached only when one was saved.
                message.setTranslatedMessage(new Gson().fromJson(cursor.getString(2), TranslatedMessage.class));
            }
            messages.add(message);
        }
        cursor.close();
        return messages;
    }

    public final void setMessageStatus(SQLiteDatabase db, String messagesId, int status) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        db.update("Message", cv, "messageId=?", new String[]{messagesId});
    }

    public final void updateMessageStatus(SQLiteDatabase db, String messagesId, int status) {
        setMessageStatus(db, messagesId, status);
    }

    public final void setTranslatedMessage(SQLiteDatabase db, String messagesId, TranslatedMessage translatedMessage) {
        ContentValues cv = new ContentValues();
        // Kept as JSON in the translated column, which getMessages reads back onto the message.
        cv.put("translated", new Gson().toJson(translatedMessage));
        db.update("Message", cv, "messageId=?", new String[]{messagesId});
    }

    public final String getLastMessageId(SQLiteDatabase db) {
        return getLastMessageColumn(db, "messageId");
    }

    public final String getLastMessageTime(SQLiteDatabase db) {
        return getLastMessageColumn(db, "createdTime");
    }

    private String getLastMessageColumn(SQLiteDatabase db, String column) {
        // Reads the column of the most recently inserted message; null when the table is empty.
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM Message ORDER BY rowid DESC LIMIT 1", null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }

    public final void clearMessages(SQLiteDatabase db) {
        db.delete("Message", "1", null);
    }

    public final void clearMessageCache(SQLiteDatabase db) {
        db.delete("Message", "1", null);
    }

    /** Rewrites a stored booking (status and data); false when the booking is not stored. */
    public final boolean updateBook(SQLiteDatabase db, Booking book) {
        ContentValues cv = new ContentValues();
        cv.put("status", book.getStatus());
        cv.put("book", new Gson().toJson(book));
        // Unlike putBook this never inserts: false when no row has the bookId. The flag columns
        // stay as they are.
        return db.update("Book", cv, "bookId=?", new String[]{book.getBookId()}) > 0;
    }

    /** Sets a stored booking's status; false when the booking is not stored. */
    public final boolean updateBookStatus(SQLiteDatabase db, String bookId, int status) {
        // Goes through the stored JSON, so the rest of the booking keeps its saved values; the
        // status reaches both the JSON and the status column.
        Booking book = getBook(db, bookId);
        if (book == null) {
            return false;
        }
        book.setStatus(status);
        return updateBook(db, book);
    }

    public final void updateStoppedDispatch(SQLiteDatabase db, String bookId, boolean stopped) {
        // The stopped-dispatch value is kept inside the booking JSON, not in a column.
        editBook(db, bookId, book -> book.setStoppedDispatch(stopped));
    }

    public final void updateMarketplace(SQLiteDatabase db, String bookId, boolean marketplace) {
        editBook(db, bookId, book -> book.setMarketplace(marketplace));
    }
}
