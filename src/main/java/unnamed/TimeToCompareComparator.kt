/*
 * Orders schedule entries by timeToCompare, earliest first; compareValues puts null first.
 */
package unnamed

import java.util.Comparator

class TimeToCompareComparator : Comparator<ScheduleInfo> {
    override fun compare(o1: ScheduleInfo, o2: ScheduleInfo): Int {
        return compareValues(o1.timeToCompare, o2.timeToCompare)
    }
}
