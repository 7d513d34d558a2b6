package unnamed

import com.ralvalix.pegasus.ui.location.LocationActivity

/** What the location screen is searching for (its search type) and the place picked so far. */
class LocationState {
    var searchType: LocationActivity.SearchType? = null
    var searchDetail: Location2? = null
}
