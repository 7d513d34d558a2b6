package unnamed

/** Bus event: the user moved to another provider (fleet). */
class ProviderSwitchedEvent
