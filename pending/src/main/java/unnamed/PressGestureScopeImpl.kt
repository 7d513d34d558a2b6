package unnamed

import kotlinx.coroutines.sync.Mutex

class PressGestureScopeImpl(
    density: Density
) : PressGestureScope, Density by density {
    private var isReleased = false
    private var isCanceled = false
    /**
     * Starts unlocked, so reset must run before release or cancel, because unlocking an unlocked
     * Mutex throws.
     */
    private val pressState = Mutex(false)

    fun cancel() {
        isCanceled = true
        pressState.unlock()
    }

    fun release() {
        isReleased = true
        pressState.unlock()
    }

    fun reset() {
        // Locks the mutex again if release or cancel unlocked it
        pressState.tryLock()
        isReleased = false
        isCanceled = false
    }

    override suspend fun tryAwaitRelease(): Boolean {
        if (!isReleased && !isCanceled) {
            // Suspends until release or cancel unlocks the mutex
            pressState.lock()
        }
        // Returns false when the press was cancelled rather than released.
        return isReleased
    }
}
