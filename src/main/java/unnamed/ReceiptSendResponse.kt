package unnamed

import java.io.Serializable

/** The answer to sending a receipt by mail ("sendMailApp"). */
class ReceiptSendResponse : Serializable {
    var returnCode: Int = 0
}
