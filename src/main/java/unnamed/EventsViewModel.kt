package unnamed

import javax.inject.Inject

/** The quests (events) screen: the web pages of the events live where the fleet's event setting says. */
class EventsViewModel @Inject constructor() : AppViewModel() {

    fun eventsBaseUrl(): String = prefs().getEventSetting()?.urlOfPax ?: ""
}
