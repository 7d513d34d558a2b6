package unnamed

import javax.inject.Inject

/** The third-party (web payment) screen's view model: the screen needs only what every screen has. */
class ThirdPartyViewModel @Inject constructor() : AppViewModel()
