/*
 * Supplies the connection object ThirdPartyFragment binds and unbinds the Custom Tabs service
 * with; the client handed over on connect is not kept.
 */
package unnamed;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

// Connection events need no handling here.
public final class TabsServiceConnection extends CustomTabsServiceConnection {
    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
