package unnamed

import java.io.Serializable
import java.util.Date

/**
 * One departure time of an intercity route on a day (hour and minute in the route's zone). A
 * request entry opens the time range picker instead; a preferred entry comes from the route's
 * preferred times. timeToCompare is the departure on the chosen date, set when the list is built.
 */
class ScheduleInfo(
    val hour: Int? = null,
    val minute: Int? = null,
    val isRequest: Boolean = false,
    val preferredModel: RouteSettings.PreferredTime? = null
) : Serializable {
    var timeToCompare: Date? = null
}
