package unnamed

import java.io.Serializable

/** The answer to sharing a booking's live location ("updateShareLocation"). */
class ShareLocationResponse : Serializable {
    var returnCode: Int = 0
}
