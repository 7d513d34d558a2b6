package unnamed

/** Bus event: the user changed the app's language. */
class LanguageChangedEvent
