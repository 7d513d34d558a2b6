package unnamed

import java.io.Serializable

/** A page of the passenger's point history (/api/points/history). */
class PointHistoryModels : Serializable {
    var returnCode: Int = 0
    var res: List<PointHistoryItem>? = null

    /** One change of points: what it was for, when, and how many were added or taken. */
    class PointHistoryItem : Serializable {
        var name: String? = null
        var date: String? = null
        var point: String? = null
        var isPositive: Boolean = false
    }
}
