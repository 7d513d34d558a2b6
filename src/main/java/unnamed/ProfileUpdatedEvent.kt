package unnamed

/** Posted on the bus after the user's profile was saved. */
class ProfileUpdatedEvent
