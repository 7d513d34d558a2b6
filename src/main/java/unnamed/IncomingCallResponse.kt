package unnamed

import java.io.Serializable

/** An incoming VoIP call: its call id, the caller's name and when it was sent (epoch milliseconds). */
class IncomingCallResponse : Serializable {
    var callId: String? = null
    var name: String? = null
    var timestamp: String? = null
}
