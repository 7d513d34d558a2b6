package unnamed

/** A message from a web page's script (JSBridge): what to do, and the link to share. */
class BridgeMessage {
    var action: String? = null
    var shareUrl: String? = null
}
