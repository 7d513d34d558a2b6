/*
 * The points count sits under res.points.available, and each level may be null when the server
 * leaves it out.
 */
package unnamed

import java.io.Serializable

/** The passenger's points (/api/points/get). */
class PointInfoResponse : Serializable {
    var returnCode: Int = 0
    var res: Res? = null

    class Res : Serializable {
        var points: Points? = null
    }

    class Points : Serializable {
        var available: Long? = null
    }
}
