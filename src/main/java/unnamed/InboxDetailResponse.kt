package unnamed

/** The server's answer to one inbox message's content (/api/v1/object/InboxContent/<id>): its subject, text (HTML) and picture. */
class InboxDetailResponse {
    var _id: String? = null
    var subject: String? = null
    var content: String? = null
    var image: String? = null
}
