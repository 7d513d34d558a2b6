package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a request off the main thread and gives its answer, or null when the request fails. */
suspend fun <T> networkBoundResource(block: suspend () -> T?): T? =
    try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: Exception) {
        null
    }
