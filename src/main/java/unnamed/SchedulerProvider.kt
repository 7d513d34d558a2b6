/*
 * Gives out RxJava's Android main-thread scheduler and the shared I/O scheduler, so all screens
 * use the same two schedulers.
 */
package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The RxJava schedulers the screens observe on. */
object SchedulerProvider {
    /**
     * The object itself, exposed as a static field for Java callers.
     */
    @JvmField
    val instance: SchedulerProvider = this

    @JvmStatic
    fun ui(): Scheduler = AndroidSchedulers.mainThread()

    /**
     * Returns the same scheduler as ui().
     */
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()
}
