package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The app's Rx schedulers. */
class AppSchedulers {
    companion object {
        /** The main (UI) thread. */
        @JvmStatic
        fun main(): Scheduler = AndroidSchedulers.mainThread()
    }
}
