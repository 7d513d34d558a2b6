package unnamed

import java.io.Serializable

/** "dispatchTimeout": no driver was found in time. */
class BookDispatchTimeOutResponse : BaseEntity() {
    var info: Info? = null

    class Info : Serializable {
        var bookId: String? = null
    }
}
