package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * The intent that opens a deep link inside this app, or null when there is no link.
 */
fun createDeeplinkIntent(deeplink: String?, context: Context): Intent? {
    if (deeplink.isNullOrEmpty()) return null
    return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).setPackage(context.packageName)
}
