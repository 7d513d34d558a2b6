package unnamed

/** Bus event: the inbox changed on the server; lists reload. */
class ModelUpdatedEvent
