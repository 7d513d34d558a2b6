package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block in this scope and hands its result to onSuccess; a failure is printed and goes no
 * further. The Job lets the caller see whether the task still runs.
 */
fun <T> CoroutineScope.launchTask(block: suspend () -> T, onSuccess: (T) -> Unit = {}): Job = launch {
    runCatching { block() }
        .onSuccess(onSuccess)
        .onFailure { it.printStackTrace() }
}
