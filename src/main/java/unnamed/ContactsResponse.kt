package unnamed

/** The server's answer to the emergency contacts (/api/v3/emergency/get_contacts). */
class ContactsResponse(val returnCode: Int = 0, val response: List<EmergencyContact>? = null)
