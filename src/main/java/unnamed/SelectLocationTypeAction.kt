package unnamed

/**
 * Action that hands the fragment a stop change carrying only the given location type.
 */
class SelectLocationTypeAction(private val fragment: PlaceOrderFragment, private val typeLocation: Int) : () -> Unit {
    override fun invoke() {
        fragment.handleStopSelected(DeliveryViewModel.ChangeLocation(null, typeLocation, null))
    }
}
