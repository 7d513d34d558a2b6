package unnamed

import unnamed.DeliveryViewModel.ChangeLocation

/** Removes the stop of that location type: the stop list is rebuilt with its slot empty. */
class RemoveRecipientAction(private val fragment: PlaceOrderFragment, private val typeLocation: Int) : () -> Unit {

    override fun invoke() {
        fragment.handleStopSelected(ChangeLocation(null, typeLocation, null))
    }
}
