package host

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Trips

/**
 * J17-J25, J27: a ride booked in the app, then what dispatch and the driver do (`server` steps) and what the
 * passenger does on the trip's screens, from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
class TripJobsTest : JobSteps() {
    /** The fleet's Sedan and a place to go; [setup] are more fleet settings; a cash ride booked: the tracking screen. */
    private fun bookRide(vararg setup: String) {
        steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 USD",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        signIn(*setup)
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"",
            "tap btnRequest", "tap \"OK\"")
        waitFor("== MyBookDetailActivity")
        steps("server booking")
        since()
    }

    private fun held() = server.command("bookings")

    @Test
    fun j17_trackDriverAcceptArrivePickup_shareSosTip() {
        bookRide("server setting acme tipActive true", "server setting acme showTrackLink true",
            "server setting acme SOS {\"passenger\":true}")
        steps("server accept {booking} Bob Driver 5559876 SGX1234A Toyota Camry")
        var out = since()
        assertTrue(out, out.contains("tvCardStatus MaterialTextView \"Confirmed\"") && out.contains("tvDriverName TextView \"Bob\""))
        steps("tap btnOk", "server arrive {booking}")
        out = since()
        assertTrue(out, out.contains("\"Driver arrived\"") && held().contains("\"shareLocation\":true"))
        steps("server pickup {booking}", "tap tvShare")
        out = since()
        assertTrue(out, out.contains("\"picked up\"") && out.contains("android.intent.action.SEND") && out.contains("/track/"))
        steps("tap tv_tip_value", "type edtTipValue 10", "tap btnSave", "tap imvSOS", "tap btnCallPolice")
        assertTrue(since().contains("tv_tip_value TextView \"10%\""))
        assertTrue(held(), held().contains("\"tip\":10") && held().contains("{\"geo\":[103.852,1.2903]"))
    }

    @Test
    fun j18_cancelBeforeAcceptFree_afterAcceptWithTheFleetsFee() {
        bookRide("server cancelfee acme 5")
        steps("tap btn_cancel_transport")
        assertTrue(since().contains("\"Do you want to cancel this booking?\""))
        steps("tap \"No\"", "server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "tap btn_cancel_transport")
        assertTrue(since().contains("$5.00"))
        steps("tap \"Yes\"", "tap btnYes")
        waitFor("== HomeActivity")
        assertTrue(since().contains("== HomeActivity"))
        assertTrue(held(), held() == "no bookings")
        val receipt = server.command("ticket", "1001")
        assertTrue(receipt, receipt.contains("\"transactionStatus\":\"canceled\"") && receipt.contains("\"total\":5.0"))
    }

    /** The ride accepted, driven and completed at 30.00 (cash): the completed trip's screen. */
    private fun completeRide() {
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "server pickup {booking}",
            "server complete {booking} 30")
        waitFor("== PaymentCompletedActivity")
    }

    @Test
    fun j23_tripDone_rateTheDriver() {
        bookRide()
        completeRide()
        var out = since()
        assertTrue(out, out.contains("toast: Your trip is completed") && out.contains("tv_fare_value MaterialTextView \"$30.00\""))
        steps("type rtbDriver 3", "tap btnSubmit")
        assertTrue(since().contains("toast: Tell us why"))
        steps("type edtComment Late but kind", "tap btnSubmit")
        waitFor("== HomeActivity")
        val receipt = server.command("ticket", "1001")
        assertTrue(receipt, receipt.contains("\"driverRate\":3") && receipt.contains("\"ratingComment\":\"Late but kind\""))
    }

    /** A completed and rated ride, then the Activity tab's history menu: the history list. */
    private fun openHistory() {
        bookRide()
        completeRide()
        steps("back")
        waitFor("== HomeActivity")
        steps("tap \"Activity\"", "tap \"History\"")
        waitFor("tvBookId")
    }

    @Test
    fun j25_historyListsThePastRide_opensItsReceipt() {
        openHistory()
        var out = since()
        assertTrue(out, out.contains("== HistoryActivityActivity") && out.contains("tvBookId MaterialTextView \"#1001\"")
                && out.contains("tvTotal MaterialTextView \"$30.00\""))
        steps("tap \"#1001\"")
        out = since()
        assertTrue(out, out.contains("== ReceiptActivity") && out.contains("tvTotalValue TextView \"$30.00\"")
                && out.contains("tv_paid_py AppCompatTextView \"Cash\""))
    }

    @Test
    fun j24_receipt_emailIt_reportAnIssue() {
        openHistory()
        steps("tap \"#1001\"", "tap actionMail", "type edtEmail ann@example.com", "tap btnSendEmail")
        assertTrue(since().contains("toast: Receipt sent to ann@example.com"))
        assertTrue(server.command("ticket", "1001").contains("\"mailedTo\":[\"ann@example.com\"]"))
        steps("tap btnReportIssues")
        assertTrue(since().contains("Report an issue: Ann Lee, booking 1001"))
    }

    @Test
    fun j21_chat_sendQuickReply_driversMessage_notifiedWhenClosed() {
        bookRide()
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "tap imv_chat",
            "type edtMessages I am at the lobby", "tap imvSend", "tap imvTemplate", "tap \"Hello\"",
            "server driverchat {booking} Coming in 2 minutes")
        var out = since()
        assertTrue(out, out.contains("== MessagesActivity") && out.contains("tvContent TextView \"Hello\"")
                && out.contains("tvContent TextView \"Coming in 2 minutes\""))
        val sent = Trips.chatOf(server, "1001").map { it["message"] }
        assertTrue(sent.toString(), sent == listOf("I am at the lobby", "Hello", "Coming in 2 minutes"))
        steps("home", "server driverchat {booking} I am here")
        assertTrue(since().contains("notification: Customer | I am here"))
        steps("notification \"I am here\"")
        out = since()
        assertTrue(out, out.contains("== MessagesActivity") && out.contains("tvContent TextView \"I am here\""))
    }

    @Test
    fun j22_callTheDriver_regularDials_freeCallOpensTheCallScreen() {
        bookRide("server setting acme voip {\"forApp\":true,\"passenger\":{\"callDriverVoip\":true,\"callDriverMobile\":true}}")
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "tap imv_call")
        assertTrue(since().contains("btnFreeCall MaterialButton \"Free call\""))
        steps("tap btnRegularCall")
        assertTrue(since().contains("outside: android.intent.action.DIAL tel:5559876"))
        steps("tap imv_call", "tap btnFreeCall")
        val out = since()
        assertTrue(out, out.contains("== CallActivity") && out.contains("tvCallerName MaterialTextView \"Bob\"")
                && out.contains("tvCallState MaterialTextView \"OutgoingInit\""))
        steps("tap btnHangUp")
        assertTrue(since().contains("== MyBookDetailActivity"))
    }
}
