package unnamed

import java.io.Serializable

/** The app's own settings as stored on the device. */
class AppSettings : Serializable
