package unnamed

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/** Finding the browser that opens links in Custom Tabs. */
object CustomTabsHelper {

    /** The package of the user's Custom Tabs browser (the default one first), null when there is none. */
    fun getBrowserPackage(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
