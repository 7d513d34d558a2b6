package unnamed

import javax.inject.Inject

/** The booking-update screen's view model: the screen needs only what every screen has. */
class BookUpdateViewModel @Inject constructor() : AppViewModel()
