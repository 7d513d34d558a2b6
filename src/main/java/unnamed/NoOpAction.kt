package unnamed

/**
 * Shared singleton action whose invoke does nothing.
 */
object NoOpAction: () -> Unit {

    override fun invoke() {
    }
}
