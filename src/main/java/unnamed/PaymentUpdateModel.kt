package unnamed

/** Posted on the bus when a booking's payment changed (the screens showing it check the balance again). */
class PaymentUpdateModel(val bookId: String?)
