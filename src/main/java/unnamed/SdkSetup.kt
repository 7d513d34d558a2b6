package unnamed

import android.content.Context
import com.facebook.FacebookSdk

/** Starts the Facebook SDK, which sign-in and the stored access token need. */
object SdkSetup {
    @JvmStatic
    fun initialize(context: Context) {
        FacebookSdk.sdkInitialize(context.applicationContext)
    }
}
