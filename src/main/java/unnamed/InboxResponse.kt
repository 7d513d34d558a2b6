package unnamed

/** The server's answer to the inbox list (/api/v1/report/get-inbox-app). */
class InboxResponse
