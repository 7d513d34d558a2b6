package unnamed

/** A LiveEvent that can also be fired with no value (call). */
open class SingleLiveEvent<T> : LiveEvent<T>() {

    fun call() {
        value = null
    }
}
