/*
 * Stateless no-op callback; invoking it does nothing and returns Unit.
 */
package unnamed

internal object EmptyAction : () -> Unit {
    override fun invoke() { }
}
