package unnamed

import javax.inject.Inject

/** The fare breakdown of a finished booking, from its receipt stored on the device. */
class RateDetailPresenter @Inject constructor() : AppViewModel() {

    fun getRateDetail(bookId: String?): BookingReceipt? = repository.getReceipt(bookId)

    /** The sub-total row offers its detail (the additional services that make it up). */
    fun isSubTotalDetailEnabled(): Boolean = true
}
