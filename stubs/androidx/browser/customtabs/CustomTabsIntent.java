// Stand-in for androidx.browser's CustomTabsIntent (not served): a VIEW intent marked as a Custom Tab, started by launchUrl.
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class CustomTabsIntent {
    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);
        private boolean instantAppsEnabled = true;

        public Builder() {
        }

        public Builder setInstantAppsEnabled(boolean enabled) {
            instantAppsEnabled = enabled;
            return this;
        }

        public CustomTabsIntent build() {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(extras);
            intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", instantAppsEnabled);
            return new CustomTabsIntent(intent);
        }
    }
}
