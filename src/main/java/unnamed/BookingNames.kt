package unnamed

/** The booking screen's names for models that stand under other names. */
typealias ServiceTypeModel = BookingModel

typealias PriceResult = BookEta
