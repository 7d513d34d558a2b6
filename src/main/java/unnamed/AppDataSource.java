/*
 * Declares, with no implementation, the reads and writes those callers share on the session, the
 * settings and the stored bookings, receipts and chat messages. The callers then depend on this
 * contract rather than on a concrete store. Bookings are addressed by id for every per-booking
 * flag and status change, so a caller needs only the id, not the stored object.
 */
package unnamed;

/**
 * The local store as the notification handler, VoIP service and repository see it.
 */
public interface AppDataSource {

    String getAccessToken();

    void setTripTracking(boolean tracking);

    void removeBook(String bookID);

    void setBookRead(String bookId, boolean read);

    UserInfo getUserInfo();

    void resetSession();

    void addBook(Booking book);

    boolean isShowFareBreakdown();

    void addMessage(ChatMessage model, String bookId);

    void setBookFavorite(String bookId, boolean favorite);

    boolean hasBookStatus(String bookId, int status);

    BookingReceipt getReceipt(String bookId);

    Booking getBook(String bookId);

    FleetInfo3.FeatureFlags getFeatureFlags();

    void saveReceipt(BookingReceipt receipt);

    void setBookHidden(String bookId, boolean hidden);

    boolean isBookSaved(Booking book);

    String getFleetId();

    void setWlblUpdate(boolean wlblUpdate);

    void saveBook(Booking book);

    boolean updateBook(Booking book);

    boolean updateBookStatus(String bookId, int status);

    void deleteBook(String bookId);

    void updateStoppedDispatch(String bookId, boolean stopped);

    void updateMarketplace(String bookId, boolean marketplace);

    void updateDispatchTimeout(String bookId, boolean timeout);

    void updateReceipt(BookingReceipt receipt);

    void setHasUnreadInbox(boolean unread);

    void setHasExcessAmount(boolean excess);

    /**
     * Checking and cleaning are separate calls, so a caller can ask first and run cleanup only
     * when told it is needed.
     */
    boolean needsCleanup();

    void cleanup();

    String getLanguage();

    FleetInfo3.TripSettings getTripSettings();

    UserInfo getCurrentAccount();

    String getTokenValue();
}
