/*
 * Gson type token that reads stored app-shortcut JSON as a list of AppShortcut.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AppShortcutListToken extends TypeToken<List<? extends AppShortcut>> {
}
