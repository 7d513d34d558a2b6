package unnamed

import java.io.Serializable

/** A phone number: its country (ISO), the national number, the full number and the dialling code. */
class PhoneFormat(
    var country: String? = null,
    var number: String? = null,
    var full: String? = null,
    var countryCode: String? = null
) : Serializable
