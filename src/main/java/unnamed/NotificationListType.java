/*
 * Captures the full ArrayList of InboxItem type for Gson reading and writing.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class NotificationListType extends TypeToken<ArrayList<InboxItem>> {
}
