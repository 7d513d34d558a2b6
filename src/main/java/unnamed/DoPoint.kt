package unnamed

import java.io.Serializable

/** A pickup or drop-off point of a multi-point booking, in its order, with its status ("engaged", "arrived", "droppedOff"). */
class DoPoint : Serializable {
    var order: Int? = null
    var status: String? = null
}
