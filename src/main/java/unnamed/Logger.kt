/*
 * Sends log events either to Android logcat or to AnalyticsSender, chosen by the debug flag that
 * configure sets together with the logcat priority. logEvent is the switch: in debug mode it
 * prints the event and then its info, otherwise it hands both to sendLog. Both printing and
 * sending run on a new IO coroutine scope per call, so calls return at once and output may be
 * interleaved. Until configure runs, debug is off and the level is 4.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object Logger {

    private var isDebug = false
    var logLevel = 4
        private set

    @JvmStatic
    fun configure(level: Int, isDebug: Boolean) {
        this.logLevel = level
        this.isDebug = isDebug
    }

    fun log(tag: String, event: String) {
        // Nothing is logged when debug is off and analytics are disabled.
        if (isDebug || AnalyticsSender.isEnabled()) {
            logEvent(tag, event, null)
        }
    }

    fun sendLog(tag: String, event: String, info: Any?) {
        // With info the event name is sent alone, and without info it is sent as "tag-event".
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            if (info != null) {
                AnalyticsSender.sendEvent(event, info)
            } else {
                AnalyticsSender.sendEvent("$tag-$event", null)
            }
        }
    }

    /** [printLog] under a "tag-event" name, as [sendLog] joins them. */
    fun printLog(tag: String, event: String, info: Any?) = printLog("$tag-$event", info)

    fun printLog(tag: String, info: Any?) {
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            if (info != null) {
                val str = if (info is Throwable) {
                    Log.getStackTraceString(info)
                } else {
                    info.toString()
                }

                // Print line by line, splitting lines longer than 4000 characters
                var pos = 0
                val len = str.length
                // Traced on "ab\ncd": "ab" prints, pos skips the newline to 3, then "cd" prints up
                // to the end. A 9000-character line prints as chunks 0–4000, 4000–8000 and
                // 8000–9000.
                while (pos < len) {
                    var i = str.indexOf('\n', pos)
                    if (i == -1) i = len
                    while (true) {
                        val max = pos + 4000
                        val end = kotlin.math.min(i, max)
                        Log.println(logLevel, tag, str.substring(pos, end))
                        pos = end
                        if (end >= i) break
                    }
                    pos++
                }
            }
        }
    }

    @JvmStatic
    fun logEvent(tag: String, event: String, info: Any?) {
        if (isDebug) {
            Log.println(logLevel, tag, event)
            printLog(tag, info)
        } else {
            sendLog(tag, event, info)
        }
    }

}
