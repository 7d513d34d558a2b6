/*
 * Captures the generic type List<BookingReceipt> so Gson can rebuild the list.
 */
package unnamed

import com.google.gson.reflect.TypeToken

class ReceiptListTypeToken : TypeToken<List<BookingReceipt>>() {
}
