/*
 * Callback that clears the fragment's promo and then switches it into later mode.
 */
package unnamed

internal class CameraIdleAction(private val fragment: BookingFragment) : () -> Unit {
    override fun invoke() {
        fragment.applyPromo(null)
        fragment.setLaterMode(true)
    }
}
