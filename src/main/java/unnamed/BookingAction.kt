package unnamed

/** An action the booking screen asks for: -1 or 0 opens the payment sheet, 3 goes to the booking form. */
class BookingAction(val action: Int)
