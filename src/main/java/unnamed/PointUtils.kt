package unnamed

/** Helpers over the pickup and drop-off points of a multi-point (chauffeur) booking. */
object PointUtils {
    /** True when at most one point of the list is not dropped off yet: the one being dropped is the last. */
    @JvmStatic
    fun isLastPoint(points: List<DoPoint>): Boolean {
        return points.count { it.status != "droppedOff" } <= 1
    }

    /** Puts point in place of the list's point of the same order. */
    @JvmStatic
    fun replacePoint(points: MutableList<DoPoint>, point: DoPoint) {
        val index = points.indexOfFirst { it.order == point.order }
        if (index >= 0) points[index] = point
    }
}
