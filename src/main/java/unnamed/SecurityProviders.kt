package unnamed

import android.content.Context

/**
 * Brings the security provider up to date through Google Play services, which this build does
 * not have: the platform's providers stay as they are.
 */
object SecurityProviders {
    @JvmStatic
    fun install(context: Context) {
    }
}
