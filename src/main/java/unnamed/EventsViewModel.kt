package unnamed

import javax.inject.Inject

/** The quests (events) screen: the web pages of the events live under the server's address. */
class EventsViewModel @Inject constructor() : AppViewModel() {

    fun eventsBaseUrl(): String = repository.getServerUrl() + "/"
}
