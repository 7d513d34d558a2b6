/*
 * Camera-idle callback that refreshes the fragment's ride and map subscriptions, then binds its
 * price, service and trip subscriptions, the same sequence MapCallback runs on map refresh.
 */
package unnamed

internal class CameraIdleListener(private val fragment: BookingFragment) : () -> Unit {
    override fun invoke() {
        fragment.refreshSubscriptions(fragment.getRideSubscription(), fragment.getMapSubscription())
        fragment.bindSubscriptions(
            fragment.getPriceSubscription(),
            fragment.getServiceSubscription(),
            fragment.getTripSubscription()
        )
    }
}
