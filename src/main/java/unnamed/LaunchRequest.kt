package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs a request in the scope (launchTask) and hands its result to onSuccess, or what it threw to
 * onError when given, else to onFailure.
 */
fun <T> launchRequest(
    scope: CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit = {},
    onError: ((Throwable) -> Unit)? = null,
    onFailure: ((Throwable) -> Unit)? = {}
): Job = scope.launchTask(block, onSuccess, onError ?: onFailure ?: {})
