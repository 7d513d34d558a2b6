package unnamed

/** The server's answer to one inbox message's content (/api/v1/object/InboxContent/<id>). */
class InboxDetailResponse
