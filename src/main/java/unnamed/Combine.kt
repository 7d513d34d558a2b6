/*
 * Builds flows that merge two or four source flows by calling the coroutines library's internal
 * combineInternal directly, which the file-wide suppression of invisible-member errors allows.
 * Each returned flow passes its sources as an array and, on each collect, hands the latest values
 * to a typed transform and emits the result. combineTwo simply forwards to combineWith.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

// Array factory for combineInternal that never supplies a preallocated array
fun <T> getEmptyArrayFn(): () -> Array<T>? {
    // The factory returns null, so combineInternal is never given a caller-supplied array for the
    // values.
    return { null }
}

@Suppress("UNCHECKED_CAST")
fun <T1, T2, R> Flow<T1>.combineWith(other: Flow<T2>, transform: suspend (a: T1, b: T2) -> R
): Flow<R> = object : Flow<R> {
    override suspend fun collect(collector: FlowCollector<R>) {
        // The indices in args follow the order of arrayOf, so args[0] is the receiver's value and
        // args[1] is other's; the casts are unchecked.
        collector.combineInternal(arrayOf(this@combineWith, other), getEmptyArrayFn()) { args ->
            emit(transform(args[0] as T1, args[1] as T2))
        }
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <T1, T2, T3, T4, R> combineFour(
    a: Flow<T1>,
    b: Flow<T2>,
    c: Flow<T3>,
    d: Flow<T4>,
    crossinline transform: suspend (T1, T2, T3, T4) -> R
): Flow<R> {
    // The array is built once and reused by every collect of the returned flow.
    val flows = arrayOf(a, b, c, d)
    return object : Flow<R> {
        override suspend fun collect(collector: FlowCollector<R>) {
            collector.combineInternal(flows, getEmptyArrayFn()) { args ->
                emit(
                    transform(
                        args[0] as T1,
                        args[1] as T2,
                        args[2] as T3,
                        args[3] as T4
                    )
                )
            }
        }
    }
}

fun <T1, T2, R> combineTwo(a: Flow<T1>, b: Flow<T2>, c: suspend (T1, T2) -> R): Flow<R> {
    // The receiver a supplies the first transform argument.
    return a.combineWith(b, c)
}
