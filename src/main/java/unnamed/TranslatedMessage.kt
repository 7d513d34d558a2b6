package unnamed

import java.io.Serializable

/** A chat message's translation: the translated text, who translated it, and whether it was already in the user's language. */
class TranslatedMessage : Serializable {
    var output: String? = null
    var provider: String? = null
    var sameLanguage: Boolean? = null
}
