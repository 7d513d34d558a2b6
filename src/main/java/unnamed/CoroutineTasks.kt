package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block in this scope; its result goes to onSuccess, and a failure to onError instead of
 * ending the scope.
 */
fun <T> CoroutineScope.launchTask(
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {}
): Job = launch {
    val result = try {
        block()
    } catch (e: Throwable) {
        onError(e)
        return@launch
    }
    onSuccess(result)
}
