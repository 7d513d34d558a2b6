/*
 * Drives whole ride journeys from the app's start: each test seeds the server with `server` steps,
 * signs in, books through the app's screens, then alternates server-side events (accept, arrive,
 * pickup, complete, chat, reschedule, cancel) with passenger taps. Each outcome is checked twice,
 * in the screen text that since() returns and in what the server holds through held, assertServer
 * and balance. The helpers chain in a fixed order: bookRide seeds and books, completeRide needs a
 * booking already on the tracking screen, and openHistory runs both before opening the history
 * list. The assertions expect each test's first booking to be #1001 and the next #1002.
 */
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
    /**
     * The fleet's Sedan and a place to go; [setup] are more fleet settings; [first] the passenger's steps from the home
     * screen before booking; [pay] the steps that pick how to pay (else cash); the ride booked: the tracking screen.
     */
    private fun bookRide(vararg setup: String, first: List<String> = listOf(), pay: List<String> = listOf()) {
        // Seeded ahead of signIn, so the Sedan, its rate and the Orchard Road place that the later
        // taps name are already on the server when the passenger gets to them.
        steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 USD",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        // The [setup] lines are handed on with the sign-in, so fleet settings such as cancel fees,
        // tips or SOS are in place before the first screen is checked.
        signIn(*setup)
        pickupShown()
        // The caller's steps run on the home screen before the destination tap; waitFor on
        // edtSearch keeps the typing from running before the search screen is up.
        steps(*first.toTypedArray(), "tap tvDestination")
        waitFor("edtSearch")
        // The pay steps fit between choosing the Sedan and btnRequest, so an empty [pay] leaves
        // the booking on cash; the closing OK answers what btnRequest shows.
        steps("type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", *pay.toTypedArray(), "tap btnRequest",
            "tap \"OK\"")
        waitFor("== MyBookDetailActivity")
        // The `server booking` step comes only once the tracking screen has opened.
        steps("server booking")
        // The result is dropped, so each test's own first since() holds only what came after the
        // booking.
        since()
    }

    /** Asserts that the server's bookings come to hold [check]. */
    private fun held(check: (String) -> Boolean) = assertServer("bookings", check = check)

    /** Asserts that Ann Lee's wallet balance in a currency, as the server holds it, comes to be [expected]. */
    private fun balance(iso: String, expected: Double) =
        assertHeld({ heldBalance(iso) }) { it == expected }

    /**
     * Tracking through accept, arrival and pickup, with the share link, a whole-percent tip and
     * the SOS dialog; the emergency contact is added from the Account tab before booking.
     */
    @Test
    fun j17_trackDriverAcceptArrivePickup_shareSosTip() {
        bookRide("server setting acme tipActive true", "server setting acme showTrackLink true",
            "server setting acme SOS {\"passenger\":true,\"phoneDefault\":\"999\"}", "server setting acme generalSetting {\"insurance\":true}",
            first = listOf("tap \"Account\"", "tap tvEmergency", "tap actionAdd", "type edtContactName Mom", "type edtPhoneNumber 5550001",
                "tap actionSave", "back", "tap \"Home\"", "wait 1"))
        // With no driver found, tapping the status shows the searching text checked next.
        steps("server nodriver {booking}", "tap tv_status")
        assertTrue(since().contains("tv_status MaterialTextView \"Searching for a driver\""))
        steps("server accept {booking} Bob Driver 5559876 SGX1234A Toyota Camry")
        var out = since()
        // a ride with no flight shows no flight rows
        assertTrue(out, out.contains("tvCardStatus MaterialTextView \"Confirmed\"") && out.contains("tvDriverName TextView \"Bob\"")
                && out.contains("tvMethod TextView") && !out.contains("tv_flight_info_mode")
                && out.contains("tv_car_make_model_plate TextView \"Toyota Camry SGX1234A\""))
        steps("tap btnOk", "server arrive {booking}")
        out = since()
        assertTrue(out, out.contains("\"Driver arrived\""))
        // After arrival the booking on the server must carry location sharing switched on.
        held { it.contains("\"shareLocation\":true") }
        steps("server pickup {booking}", "tap tvShare")
        out = since()
        // Sharing goes out as a SEND intent whose text holds a /track/ link.
        assertTrue(out, out.contains("\"picked up\"") && out.contains("android.intent.action.SEND") && out.contains("/track/"))
        // the tip is a whole percentage: a decimal can't be saved
        steps("tap tv_tip_value", "type edtTipValue 12.5")
        // 12.5 leaves Save disabled, while 10 on the next line enables it and shows as "10%".
        assertTrue(since().contains("btnSave MaterialButton \"Save\" [disabled]"))
        steps("type edtTipValue 10", "tap btnSave", "tap imvSOS", "tap btnCommandCenter")
        out = since()
        // the SOS dialog lists the emergency contact saved before the trip
        assertTrue(out, out.contains("tv_tip_value TextView \"10%\"") && out.contains("tvName MaterialTextView \"Mom\"") && out.contains("Police 999"))
        // The geo array lists the longitude first (103.852), then the latitude (1.2903).
        steps("back", "tap btnCallPolice")
        // the location goes over the socket: on a busy machine it lands a moment after the SMS
        held { it.contains("\"tip\":10") && it.contains("{\"geo\":[103.852,1.2903]") }
    }

    /**
     * Cancelling costs nothing before a driver accepts and the fleet's fee of 5 afterwards; a new
     * booking then keeps the vehicle type.
     */
    @Test
    fun j18_cancelBeforeAcceptFree_afterAcceptWithTheFleetsFee() {
        bookRide("server cancelfee acme 5")
        steps("tap btn_cancel_transport")
        assertTrue(since().contains("\"Do you want to cancel this booking?\""))
        // Answering No keeps the booking, so the later accept turns the same booking into one that
        // costs the fee.
        steps("tap \"No\"", "server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "tap btn_cancel_transport")
        // The cancel fee of 5 set in setup shows formatted as $5.00.
        assertTrue(since().contains("Do you want to cancel this booking? A cancellation fee of $5.00 applies."))
        steps("tap \"Yes\"", "tap btnYes")
        waitFor("== HomeActivity")
        assertTrue(since().contains("== HomeActivity"))
        held { it == "no bookings" }
        // The canceled ticket 1001 stores the fee as its total of 5.0.
        assertServer("ticket", "1001") { it.contains("\"transactionStatus\":\"canceled\"") && it.contains("\"total\":5.0") }
        // the home below books again, the type picked kept
        steps("tap btnRequest", "tap \"OK\"")
        // The next booking is numbered 1002 and still asks for the Sedan picked before the cancel.
        held { it.contains("\"vehicleTypeRequest\":\"Sedan\"") && it.contains("\"bookId\":\"1002\"") }
        // the home opened anew (back from tracking) lists the types; Back on a type's panel lists them again
        waitFor("== MyBookDetailActivity")
        steps("back")
        waitFor("tv_money TextView")
        assertTrue(since().contains("tv_money TextView"))
        steps("tap \"Sedan\"", "back")
        waitFor("tv_money TextView")
        // No `outside:` line means Back on the type's panel stayed in the app rather than handing
        // anything to another app.
        assertTrue(since().let { it.contains("tv_money TextView") && !it.contains("outside:") })
    }

    /** The ride accepted, driven and completed at 30.00 (cash): the completed trip's screen. */
    private fun completeRide() {
        // Accept, pickup and completion at 30 are all sent from the server's side; the 30 is the
        // fare later shown as $30.00.
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "server pickup {booking}",
            "server complete {booking} 30")
        waitFor("== PaymentCompletedActivity")
    }

    /**
     * A wallet-paid ride completed at 30 offers the fleet's default tip of 2 (shown as "2.0"); a
     * custom tip of 4 and a rating of 3 with a comment are saved on ticket 1001 and taken from the
     * wallet.
     */
    @Test
    fun j23_tripDone_rateTheDriver() {
        // the fleet's tips are paid by wallet: a ride paid by wallet offers them, and an amount of the passenger's own
        bookRide("server wallet acme USD 10 500", "server setting acme paymentClearanceHouses [{\"type\":\"PaxWallet\",\"isActive\":true}]",
            "server balance 5551234 USD 50", "server setting acme tipPaymentMethod {\"wallet\":true}",
            "server setting acme tipDefaultValues [{\"values\":[{\"currencyISO\":\"USD\",\"value\":2}]}]",
            pay = listOf("tap tvPayment", "tap \"Wallet\"", "tap btn_apply"))
        completeRide()
        var out = since()
        // The completed-trip screen shows the fare and the rating form but no tvTotalValue row.
        assertTrue(out, out.contains("toast: Your trip is completed") && out.contains("tv_fare_value MaterialTextView \"$30.00\"")
                && out.contains("textView4 TextView \"Rate your driver\"") && out.contains("rdb5 MaterialRadioButton \"2.0\"")
                && !out.contains("tvTotalValue"))
        // the custom amount's Apply waits for an amount
        steps("tap rdbMore")
        assertTrue(since().contains("btnSave MaterialButton \"Apply\" [disabled]"))
        // an amount that is not a number keeps the dialog open
        steps("type edtTipValue .", "tap btnSave")
        // "." is no number, so Save leaves the dialog open and Apply is still listed.
        assertTrue(since().contains("btnSave MaterialButton \"Apply\""))
        steps("type edtTipValue 4", "tap btnSave", "type rtbDriver 3", "tap btnSubmit")
        out = since()
        // A rating of 3 is refused until a reason is given, while the custom amount stays picked
        // under "Other" at $4.00.
        assertTrue(out, out.contains("toast: Tell us why") && out.contains("rdbMore MaterialRadioButton \"Other\" [checked]")
                && out.contains("tvTipChooses MaterialTextView \"$4.00\""))
        steps("type edtComment Late but kind", "tap btnSubmit")
        waitFor("== HomeActivity")
        // Ticket 1001 stores the rating, the comment and the tip of 4.0.
        assertServer("ticket", "1001") { it.contains("\"driverRate\":3") && it.contains("\"ratingComment\":\"Late but kind\"")
                && it.contains("\"tipAfterCompleted\":4.0") }
        // the ride (30) and the tip (4) were paid from the wallet's 50
        balance("USD", 16.0)
    }

    /** A completed and rated ride, then the Activity tab's history menu: the history list. */
    private fun openHistory(vararg setup: String) {
        // The [setup] lines reach bookRide, so fleet settings such as carRating apply to the ride
        // that ends up in the history.
        bookRide(*setup)
        completeRide()
        steps("back")
        waitFor("== HomeActivity")
        steps("tap \"Activity\"", "tap \"History\"")
        // Waiting for tvBookId makes sure the history rows have loaded before any check.
        waitFor("tvBookId")
    }

    /**
     * The history lists ride #1001 at $30.00, and its receipt shows cash with no points or
     * partial-payment rows; Back returns to the list.
     */
    @Test
    fun j25_historyListsThePastRide_opensItsReceipt() {
        openHistory()
        var out = since()
        assertTrue(out, out.contains("== HistoryActivityActivity") && out.contains("tvBookId MaterialTextView \"#1001\"")
                && out.contains("tvTotal MaterialTextView \"$30.00\""))
        steps("tap \"#1001\"")
        out = since()
        assertTrue(out, out.contains("== ReceiptActivity") && out.contains("tvTotalValue TextView \"$30.00\"")
                && out.contains("tv_paid_py AppCompatTextView \"Cash\"") && !out.contains("tvPointValue") && !out.contains("tvPartialInfo"))
        steps("back")
        assertTrue(since().contains("== HistoryActivityActivity"))
    }

    /**
     * With carRating on, the receipt is emailed, rated for driver and vehicle, reopened without
     * the rating form and used to report an issue.
     */
    @Test
    fun j24_receipt_emailIt_reportAnIssue() {
        openHistory("server setting acme carRating true")
        steps("tap \"#1001\"", "tap actionMail", "type edtEmail ann@example.com", "tap btnSendEmail")
        val out = since()
        // No rdb5 means no tip choice here; each label line must be followed directly by its value
        // view on the next, indented line.
        assertTrue(out, out.contains("toast: Receipt sent to ann@example.com") && out.contains("btnSubmit MaterialButton \"Submit\"")
                && !out.contains("rdb5") && out.contains("edtComment EditText <Comment>")
                && out.contains("\"Subtotal\"\n  tvSubTotalValue") && out.contains("\"Total\"\n  tvTotalValue"))
        assertServer("ticket", "1001") { it.contains("\"mailedTo\":[\"ann@example.com\"]") }
        // The wait gives the ratings time to reach ticket 1001 before it is read.
        steps("type rtbDriver 5", "type rtbVehicle 4", "tap btnSubmit", "wait 1")
        assertServer("ticket", "1001") { it.contains("\"driverRate\":5") && it.contains("\"vehicleRate\":4") }
        // the list that opened it shows it rated: reopened, it asks no more
        steps("back")
        waitFor("tvBookId")
        steps("tap \"#1001\"")
        // substringAfterLast keeps only the receipt opened last, so the earlier receipt's
        // btnSubmit does not count.
        assertTrue(!since().substringAfterLast("== ReceiptActivity").contains("btnSubmit"))
        steps("tap btnReportIssues")
        assertTrue(since().contains("Report an issue: Ann Lee, booking 1001"))
    }

    /**
     * Chat on the tracking screen: a typed message, a quick reply and the driver's message, then a
     * driver message while the app is in the background, and a photo.
     */
    @Test
    fun j21_chat_sendQuickReply_driversMessage_notifiedWhenClosed() {
        bookRide()
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "tap imv_chat",
            "type edtMessages I am at the lobby", "tap imvSend", "tap imvTemplate", "tap \"Hello\"",
            "server driverchat {booking} Coming in 2 minutes")
        var out = since()
        assertTrue(out, out.contains("== MessagesActivity") && out.contains("tvContent TextView \"Hello\"")
                && out.contains("tvContent TextView \"Coming in 2 minutes\""))
        // The server keeps the chat in order: the typed text, the template "Hello", then the
        // driver's reply.
        val sent = Trips.chatOf(server, "1001").map { it["message"] }
        assertTrue(sent.toString(), sent == listOf("I am at the lobby", "Hello", "Coming in 2 minutes"))
        // `home` sends the app to the background, so the driver's next message arrives as a
        // notification.
        steps("home", "server driverchat {booking} I am here")
        assertTrue(since().contains("notification: Customer | I am here"))
        steps("notification \"I am here\"")
        out = since()
        assertTrue(out, out.contains("== MessagesActivity") && out.contains("tvContent TextView \"I am here\""))
        val shown = out.substringAfterLast("== ")
        // A split into exactly 2 parts means each message shows once on the reopened chat, with no
        // copy left over from before.
        assertTrue(shown, shown.split("\"Coming in 2 minutes\"").size == 2 && shown.split("\"I am here\"").size == 2)
        // a photo sent: the server keeps it and serves it at the message's address
        steps("tap imvCamera", "tap btnLibrary", "pick src/test/resources/parcel.png", "wait 1")
        val photo = Trips.chatOf(server, "1001").last()["message"].toString()
        // The last message is the photo's address; ImageIO.read gives non-null only if what is
        // served there decodes as an image.
        assertTrue(photo, javax.imageio.ImageIO.read(java.net.URL(photo)) != null)
    }

    /**
     * With both calling options on, the call dialog offers a free call next to the regular one;
     * the regular call dials the driver's number outside the app, and the free call opens the call
     * screen.
     */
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
        // Hanging up returns to the tracking screen.
        assertTrue(since().contains("== MyBookDetailActivity"))
    }

    /**
     * A note for the driver with a photo, set on the home screen before booking, is saved on
     * booking 1001 only; a note edited on the tracking screen is saved too.
     */
    @Test
    fun j20_noteForTheDriverWithAPhoto_savedOnTheBooking() {
        // The PHOTO constant is decoded and written to a temporary .png for the gallery pick.
        val photo = java.io.File.createTempFile("gate", ".png").apply { writeBytes(java.util.Base64.getDecoder().decode(PHOTO)) }
        steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 USD",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        signIn()
        pickupShown()
        steps("tap viewInstruction", "type edtInstructions Gate B, blue door", "tap tvInstruction", "tap btnLibrary",
            "pick ${photo.path}")
        assertTrue(since().contains("imvNote AppCompatImageView (Photo)"))
        steps("tap actionSave", "tap tvDestination")
        waitFor("edtSearch")
        steps("type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", "tap btnRequest", "tap \"OK\"")
        // The booking holds the photo under an /instructions/ path along with the typed text.
        held { it.contains("\"instructions\":{\"images\":[\"/instructions/")
                && it.contains("\"content\":\"Gate B, blue door\"") }
        waitFor("== MyBookDetailActivity")
        // The note is typed into edtPromoCode on the dialog that tvEditNote opens.
        steps("tap tvEditNote", "type edtPromoCode Ring twice", "tap \"Apply\"")
        held { it.contains("\"note\":\"Ring twice\"") }
        // the instructions went with that booking: the next ride has none
        steps("back", "tap tvDestination", "wait 1", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", "tap btnRequest")
        // Only the first line of the bookings is read: it must be 1002 and carry no instructions.
        held { it.lines().first().let { it.contains("\"bookId\":\"1002\"") && !it.contains("instructions") } }
    }

    /**
     * With editDestination on, a new destination equal to the pickup is refused; Marina Bay is
     * accepted after the new fare is confirmed.
     */
    @Test
    fun j19_changeTheDestinationOnTheWay_notToThePickup() {
        bookRide("server setting acme editDestination true", "server place 1.2834,103.8607 Marina Bay, Singapore",
            "server place 1.2903,103.8520 Raffles Place, Singapore")
        steps("tap tvEditDestination", "type edtSearch Raffles", "tap \"Raffles Place, Singapore\"")
        // Raffles Place is refused here, because the toast says it matches the pickup.
        assertTrue(since().contains("toast: The destination must be different from the pickup"))
        steps("tap tvEditDestination", "type edtSearch Marina", "tap \"Marina Bay, Singapore\"")
        assertTrue(since().contains("Change the destination? New fare: $4.48"))
        steps("tap \"Yes\"")
        val out = since()
        assertTrue(out, out.contains("tvDestinationTransport TextView \"Marina Bay\"") && out.contains("tv_fare_value TextView \"$4.48\""))
        // The new destination is saved with an empty id and the fare of 4.48 that was confirmed.
        held { it.contains("\"destination\":{\"id\":\"\",\"name\":\"Marina Bay\"") && it.contains("\"etaFare\":4.48") }
    }

    /**
     * A reservation for 2030-01-15 09:30 is moved by the server to 11:45; the booking screen, a
     * notification and the server all show the new time.
     */
    @Test
    fun j19_reservationMovedByTheCallCenter_theBookingShowsTheNewTime() {
        steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 USD",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        signIn()
        pickupShown()
        steps("tap \"Book later\"", "type datePicker 2030-01-15", "type timePicker 09:30", "tap btnYes", "tap tvDestination")
        waitFor("edtSearch")
        steps("type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", "tap btnRequest", "tap \"OK\"",
            "server booking", "tap \"Activity\"")
        waitFor("tvOrderId")
        steps("tap \"#1001\"")
        waitFor("== MyBookDetailActivity")
        assertTrue(since().contains("tvPickupTime MaterialTextView \"15/01/2030 09:30 AM\""))
        // The new time is sent in ISO form ending in Z and is expected on screen as 11:45 AM, the
        // same clock time.
        steps("server reschedule {booking} 2030-01-15T11:45:00.000Z")
        val out = since()
        assertTrue(out, out.contains("tvPickupTime MaterialTextView \"15/01/2030 11:45 AM\"")
                && out.contains("notification: Customer | Booking 1001 was edited by the call center"))
        held { it.contains("\"pickUpTime\":\"2030-01-15T11:45:00.000Z\"") }
    }

    /**
     * A card ride of 30 with the wallet as partial method: the wallet's 20 is paid and the rest
     * declined, leaving 10 outstanding that is then paid from a topped-up wallet.
     */
    @Test
    fun j27_declinedCardRide_isOutstanding_listedToPay_cardDeclinedAgain() {
        steps("server vehicle acme Lux card", "server rate acme Lux 9 3 SGD", "server place 1.3048,103.8318 Orchard Road, Singapore")
        signIn("server card 5551234 Ann_Lee 4111111111111111", "server wallet acme SGD 10 500",
            "server setting acme tipPaymentMethod {\"credit\":true}", "server setting acme tipDefaultValues [{\"values\":[{\"currencyISO\":\"SGD\",\"value\":2}]}]",
            "server setting acme paymentClearanceHouses [{\"type\":\"PaxWallet\",\"isActive\":true}]", "server balance 5551234 SGD 20",
            "server setting acme partialPayment {\"enable\":true}")
        pickupShown()
        steps("tap llPayment", "tap \"*1111\"", "tap btn_apply", "tap tvDestination")
        waitFor("edtSearch")
        // the card is the booking's payment, the wallet its partial method: the wallet's 20 paid, the rest declined
        steps("type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Lux\"", "tap btnRequest", "tap \"OK\"", "server booking",
            "server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "server pickup {booking}", "server complete {booking} 30")
        waitFor("== PaymentCompletedActivity")
        var out = since()
        // Wallet balance 20 against a fare of 30 gives "Paid SGD20.00 of SGD30.00", and the tip
        // default of 2 shows as "2.0".
        assertTrue(out, out.contains("Payment for booking 1001 is pending") && out.contains("Paid SGD20.00 of SGD30.00")
                && out.contains("rdb5 MaterialRadioButton \"2.0\""))
        // the tip goes with the rating; billing declines it on the card
        steps("tap \"OK\"", "tap \"OK\"", "tap rdb5", "tap btnSubmit")
        assertTrue(since().contains("toast: The payment could not be made"))
        steps("back", "back")
        waitFor("== HomeActivity")
        steps("tap btnRequest")
        assertTrue(since().contains("You have an outstanding payment"))
        steps("tap \"Pay now\"")
        out = since()
        assertTrue(out, out.contains("== PaymentPendingActivity") && out.contains("tvBookId MaterialTextView \"#1001\"")
                && out.contains("tvPendingAmount MaterialTextView \"SGD10.00\"") && out.contains("tvStatus MaterialTextView \"Partial payment\""))
        steps("tap actionPay", "tap \"*1111\"", "tap btnApply")
        assertTrue(since().contains("toast: The payment could not be made"))
        // After the declined card the server still holds the booking as partial.
        held { it.contains("\"paymentStatus\":\"partial\"") }
        // a wallet short of the amount is declined too; paid from the wallet: the home screen (one, as the task keeps
        // it) says so once, and the wallet's balance falls by it
        steps("tap actionPay", "tap \"Wallet\"", "tap btnApply")
        assertTrue(since().contains("toast: The payment could not be made"))
        held { it.contains("\"paymentStatus\":\"partial\"") }
        // Setting the balance to 50 covers the 10: the payment goes through, leaving 50 - 10 = 40.
        steps("server balance 5551234 SGD 50", "tap actionPay", "tap \"Wallet\"", "tap btnApply")
        out = since()
        // A split into exactly 2 parts means the success toast shows once.
        assertTrue(out, out.split("toast: Outstanding payment paid").size == 2)
        held { it.contains("\"paymentStatus\":\"paid\"") }
        balance("SGD", 40.0)
        // another tab and back: Home does not ask for it again
        steps("tap \"Activity\"", "tap \"Home\"")
        // Leaving Home for another tab and coming back does not ask about the payment again.
        assertTrue(!since().contains("You have an outstanding payment"))
    }

    /**
     * Notifications that arrive while the app is in the background: an accept opens tracking as
     * Confirmed, and a driver's cancel opens the booking's receipt.
     */
    @Test
    fun notifications_inTheBackground_openTheirScreens() {
        bookRide()
        steps("home", "server accept {booking} Bob Driver 5559876 SGX1234A")
        assertTrue(since().contains("notification: Customer | A driver has accepted your booking"))
        steps("notification \"A driver has accepted your booking\"")
        assertTrue(since().contains("tvCardStatus MaterialTextView \"Confirmed\""))
        steps("home", "server drivercancel {booking}",
            "notification \"Booking 1001 from 1 Raffles Place, Singapore was canceled by the driver\"", "wait 1")
        // Only the text after the last `== ` marker is kept, so the check applies to the screen
        // opened last.
        val receipt = since().substringAfterLast("== ")
        assertTrue(receipt, receipt.startsWith("ReceiptActivity") && receipt.contains("\"Canceled by driver\""))
    }

    /**
     * A ride completed while the app is in the background gives a notification that opens the
     * completed-trip screen.
     */
    @Test
    fun notifications_tripCompletedInTheBackground_opensTheCompletedTrip() {
        bookRide()
        steps("server accept {booking} Bob Driver 5559876 SGX1234A", "tap btnCancel", "server pickup {booking}", "home",
            "server complete {booking} 30")
        assertTrue(since().contains("notification: Customer | Your trip is completed"))
        steps("notification \"Your trip is completed\"")
        waitFor("== PaymentCompletedActivity")
        assertTrue(since().contains("== PaymentCompletedActivity"))
    }

    /**
     * PHOTO is read only by j20, which decodes it with java.util.Base64 and writes the bytes to a
     * temporary file.
     */
    companion object {
        /** A small picture (PNG) the gallery answers with. */
        private const val PHOTO = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAeCAIAAADRv8uKAAAAKklEQVR4nO3NsQ0AAAgDoJ7u5/qCWxcSdrKTis4qFovFYrFYLBaLxeKXAx/uA7qKDGN/AAAAAElFTkSuQmCC"
    }
}
