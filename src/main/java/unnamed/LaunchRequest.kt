package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs a request in the scope and hands its result to onSuccess, or what it threw to onError when
 * given, else to onFailure.
 */
fun <T> launchRequest(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: ((Throwable) -> Unit)? = null,
    onFailure: (Throwable) -> Unit = {}
): Job = scope.launch {
    val result = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        (onError ?: onFailure)(e)
        return@launch
    }
    onSuccess(result)
}

/** The same, in this scope. */
fun <T> CoroutineScope.launchRequest(
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {}
): Job = launchRequest(this, block, onSuccess, onError)
