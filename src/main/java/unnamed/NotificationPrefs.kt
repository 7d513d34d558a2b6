package unnamed

import java.io.Serializable

/** The passenger's notification choices as stored on the device. */
class NotificationPrefs : Serializable
