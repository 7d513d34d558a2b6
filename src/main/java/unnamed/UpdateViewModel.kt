package unnamed

import javax.inject.Inject

/** The update screen's view model: the screen needs only what every screen has. */
class UpdateViewModel @Inject constructor() : AppViewModel()
