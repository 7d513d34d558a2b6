package unnamed

import android.content.Context
import android.util.Log

/**
 * Analytics events and the signed-in user. The analytics SDK is not in this build: events are
 * kept off (isEnabled is false) and what is sent goes to the log.
 */
object AnalyticsSender {
    private var context: Context? = null
    private var userId: String? = null
    private var userName: String? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun isEnabled(): Boolean = false

    @JvmStatic
    fun sendEvent(event: String, info: Any?) {
        Log.d("Analytics", if (info != null) "$event: $info" else event)
    }

    @JvmStatic
    fun setUser(context: Context, userId: String?, userName: String?) {
        this.userId = userId
        this.userName = userName
    }
}
