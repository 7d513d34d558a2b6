package unnamed

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/** An AppViewModel with the helpers the smaller screens' view models call. */
abstract class BaseViewModel : AppViewModel() {

    /** Called by the screen when it attaches, with its context. */
    open fun onAttach(context: Context) {
        attach(context)
    }

    fun repository(): AppRepository = repository

    fun dismissLoading() = hideLoading()

    /** Runs the request in the scope; its result goes to onSuccess, a failure to onError. */
    fun <T> networkBoundResource2(
        scope: CoroutineScope,
        block: suspend () -> T,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ): Job = scope.launchTask(block, onSuccess, onError)

    /** Runs the request off the main thread and gives its result. */
    suspend fun <T> callApi(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
}
