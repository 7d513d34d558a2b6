// Stand-in for androidx.browser's CustomTabsClient (not served): binds the browser's Custom Tabs service.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class CustomTabsClient {
    private final ComponentName componentName;

    CustomTabsClient(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static boolean bindCustomTabsService(Context context, String packageName, CustomTabsServiceConnection connection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        if (packageName != null) intent.setPackage(packageName);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }
}
