package unnamed

import java.io.Serializable

/** The passenger's current plan as stored on the device. */
class PlanInfo : Serializable
