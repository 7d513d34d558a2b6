/*
 * Lets every calendar date be selected, whatever its position.
 */
package unnamed

import java.util.Date

internal class CalendarSelectionFilter : CalendarSelectionManager {
    override fun isDateSelectable(position: Int, date: Date): Boolean {
        return true
    }
}
