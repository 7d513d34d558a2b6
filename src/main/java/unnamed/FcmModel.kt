package unnamed

import java.io.Serializable

/** A push message (Firebase Cloud Messaging) that opens the transport screen, handed on as the "modelFCM" extra. */
class FcmModel : Serializable
