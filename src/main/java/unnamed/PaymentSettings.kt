package unnamed

import java.io.Serializable

/** The fleet's payment settings (paymentSetting). */
class PaymentSettings : Serializable
