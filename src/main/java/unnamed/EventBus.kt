package unnamed

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer
import javax.inject.Inject
import javax.inject.Singleton

/** The app's Otto bus: an event posted from any thread reaches its subscribers on the main thread. */
@Singleton
class EventBus @Inject constructor() : Bus(ThreadEnforcer.ANY) {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            mainHandler.post { super.post(event) }
        }
    }
}
