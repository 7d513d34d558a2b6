package unnamed

import android.content.Context

/** Logs a screen's events to the app's analytics (AnalyticsSender). */
class Analytics private constructor() {
    fun log(event: String) {
        AnalyticsSender.sendEvent(event, null)
    }

    companion object {
        fun track(context: Context): Analytics {
            AnalyticsSender.init(context)
            return Analytics()
        }
    }
}
