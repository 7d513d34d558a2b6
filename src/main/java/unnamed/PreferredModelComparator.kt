/*
 * Orders schedule entries by the given comparator and, on ties, puts entries without a
 * preferredModel first, since false sorts before true.
 */
package unnamed

import java.util.Comparator

class PreferredModelComparator(private val baseComparator: Comparator<ScheduleInfo>) :
    Comparator<ScheduleInfo> {
    override fun compare(o1: ScheduleInfo, o2: ScheduleInfo): Int {
        val result = baseComparator.compare(o1, o2)
        return if (result == 0) {
            compareValues(o1.preferredModel != null, o2.preferredModel != null)
        } else {
            result
        }
    }
}
