package unnamed

/** The server's answer to a booking's payment method change (socket "change_payment_method"). */
class ChangePaymentMethodResponse
