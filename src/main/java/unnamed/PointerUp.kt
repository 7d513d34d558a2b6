/*
 * Compose pointer-input helpers that check whether every pointer has lifted and run a gesture
 * block repeatedly. After each run, and after a run cancelled while the scope is still active, the
 * helpers wait until all pointers are up, so the next run starts from a fresh press.
 */
package unnamed

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.util.fastAny
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive

/**
 * True when no change in the current event is still pressed.
 */
fun AwaitPointerEventScope.allPointersUp(): Boolean =
    !currentEvent.changes.fastAny { it.pressed }

suspend fun AwaitPointerEventScope.awaitAllPointersUp() {
    if (allPointersUp()) {
        return // No pointers are down.
    }
    do {
        // Uses the Final pass, so it sees each event after the other handlers have processed it.
        val event = awaitPointerEvent(PointerEventPass.Final)
    } while (event.changes.fastAny { it.pressed })
}

suspend fun PointerInputScope.awaitAllPointersUp() {
    awaitPointerEventScope { awaitAllPointersUp() }
}

suspend fun PointerInputScope.forEachGesture(block: suspend PointerInputScope.() -> Unit) {
    val currentContext = coroutineContext
    while (currentContext.isActive) {
        try {
            block()
            awaitAllPointersUp()
        } catch (e: CancellationException) {
            // The block was cancelled while the scope is still active, so the helper waits for the
            // pointers to lift and then rethrows. If the scope itself is inactive, the loop ends
            // quietly instead.
            if (currentContext.isActive) {
                awaitAllPointersUp()
                throw e
            } else {
                break
            }
        }
    }
}
