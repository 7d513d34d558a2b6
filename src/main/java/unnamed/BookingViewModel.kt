package unnamed

import javax.inject.Inject

/** The booking screen's view model: the home screen's (HomeViewModel), under the booking name. */
class BookingViewModel @Inject constructor(form: BookingState, paymentNavigator: RequestState) :
    HomeViewModel(form, paymentNavigator)
