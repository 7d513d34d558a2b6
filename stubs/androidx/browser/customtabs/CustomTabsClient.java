// Stand-in for androidx.browser's CustomTabsClient (not served): binds the browser's Custom Tabs service.
package androidx.browser.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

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

    /**
     * The package of a browser that offers the Custom Tabs service: the default browser when it
     * does, else the first one of the given packages (or of all browsers) that does; null if none.
     */
    public static String getPackageName(Context context, List<String> packages) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo defaultBrowser = context.getPackageManager().resolveActivity(browse, 0);
        java.util.ArrayList<String> candidates = new java.util.ArrayList<>();
        if (defaultBrowser != null && defaultBrowser.activityInfo != null) candidates.add(defaultBrowser.activityInfo.packageName);
        if (packages != null) candidates.addAll(packages);
        else for (ResolveInfo info : context.getPackageManager().queryIntentActivities(browse, 0)) candidates.add(info.activityInfo.packageName);
        for (String packageName : candidates) {
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(packageName);
            if (context.getPackageManager().resolveService(service, 0) != null) return packageName;
        }
        return null;
    }
}
