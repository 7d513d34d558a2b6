package unnamed

/** Posted on the bus when the user keeps a preset promo for later instead of using it now. */
class UseLaterEvent
