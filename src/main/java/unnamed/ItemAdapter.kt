package unnamed

/** A list of items of the booking screen. */
class ItemAdapter<T>
