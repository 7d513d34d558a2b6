package unnamed

/** The server's answer to the inbox list (/api/v1/report/get-inbox-app): a page of messages. */
class InboxResponse {
    var list: ArrayList<InboxItem>? = null
}
