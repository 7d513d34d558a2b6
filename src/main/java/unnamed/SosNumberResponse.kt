package unnamed

/** The server's answer to the SOS phone number (/api/v3/get_sos_phonenumber). */
class SosNumberResponse
