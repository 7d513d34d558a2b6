package unnamed

/** The server's answer to the unread inbox count (/api/v1/report/inbox-notification). */
class InboxUnReadResponse
