package unnamed

import java.io.Serializable

/** "doAnything": an action from the server; "kickOut" signs the user out (code "deleted" when deleted). */
class DoAnyThingResponse : Serializable {
    var action: String? = null
    var code: String? = null
    var deletedBy: String? = null
    var msg: String? = null
}
