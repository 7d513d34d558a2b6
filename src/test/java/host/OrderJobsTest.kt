package host

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J28-J32: intercity trips, parcel and food orders and their tracking, from the app's start (drawn as the start command draws). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderJobsTest : JobSteps() {
    /**
     * The fleet's city Sedan, intercity Coach and parcel Bike (its package form and fee, deliveries on); it takes cash;
     * the Hanoi - Haiphong route at 12.50 a seat; the places the search finds.
     */
    private val fleet = arrayOf("server vehicle acme Sedan now later seats=4", "server vehicle acme Coach intercity",
        "server vehicle acme Bike delivery", "server setting acme delivery {\"enable\":true}",
        "server setting acme paymentClearanceHouses [{\"type\":\"cash\",\"isActive\":true}]",
        "server intercityzone Hanoi 1.2903,103.8520", "server route Hanoi Haiphong 120 150",
        "server schedule {route} Coach 08:00 14:30", "server price {route} Coach 12.5",
        "server package Bike counter documents Documents", "server package Bike photos photos Photos",
        "server deliveryfee Bike 4.00 0.50 USD", "server place 1.3048,103.8318 Orchard Road, Singapore",
        "server place 1.2966,103.7764 Clementi Mall, Singapore", "server place 1.3521,103.9448 Tampines Hub, Singapore")

    /** The server's bookings, once they hold [check]. */
    private fun booked(check: (String) -> Boolean = { true }) = assertServer("bookings", check = check)

    /** Signed in (with these setup steps too): the intercity landing, the route to Haiphong searched. */
    private fun intercityRoutes(vararg setup: String) {
        signIn(*fleet, *setup)
        waitFor("Book intercity")
        steps("tap \"Book intercity\"", "type edtArrival Haip")
        waitFor("tvZoneName2")
    }

    /** The 14:30 Coach tomorrow, picked on the month calendar: the booking form. */
    private fun intercityForm(vararg setup: String) {
        intercityRoutes(*setup)
        steps("tap tvZoneName2", "tap viewMonth", "type calendarView ${LocalDate.now().plusDays(1)}", "tap \"02:30 PM\"",
            "tap btnNext")
    }

    /** A booked intercity trip for two, paid in cash (with these setup steps too): its detail. */
    private fun intercityBooked(vararg setup: String) {
        intercityForm(*setup)
        intercityRequest()
    }

    /** On the booking form: the trip for two, paid in cash, booked; its detail. */
    private fun intercityRequest() {
        steps("tap tv_increase_seat", "tap tvEditNote", "type edtNote Two big bags", "tap tvDone", "tap tvMethod",
            "tap \"Cash\"", "tap btnApply", "tap btnRequest")
        assertTrue(since().contains("View booking"))
        steps("tap btnYes")
    }

    @Test
    fun j28_bookIntercityTrip() {
        intercityForm("server setting acme unitDistance \"km\"", "server promo acme SAVE5 5 USD",
            "server setting acme info {\"flightInfo\":true}", "server flight VN 123 HAN SGN 09:00")
        steps("tap tvEditFlight", "type edt_flight_number VN123", "tap tv_apply")
        waitFor("tvFlightIATA")
        steps("tap tvFlightInfo", "tap btnApply", "back", "tap btn_confirm", "tap tvAddPromo", "type edtPromoCode SAV", "wait 1.5",
            "tap btnAction")
        var out = since()
        assertTrue(out, out.contains("tvDistance MaterialTextView \"120 km - 150 min\"") && out.contains("tvAddPromo MaterialTextView \"-\$5.00\"")
                && out.contains("tvTotal MaterialTextView \"\$7.50\"") && out.contains("tvEditFlight MaterialTextView \"Edit\"")
                && out.contains("tvFlightNumber MaterialTextView \"VN 123\"") && !out.contains("tvEditAddl"))
        intercityRequest()
        out = since()
        assertTrue(out, out.contains("== MyBookDetailActivity") && out.contains("tvSeatValue MaterialTextView \"2\"")
                && out.contains("tvFareValue MaterialTextView \"$20.00\"") && out.contains("tvPromoValue MaterialTextView \"SAVE5 (\$5.00)\"")
                && out.contains("\"Haiphong\""))
        booked { it.contains("\"jobType\":\"intercity\"") && it.contains("\"paxNumber\":2")
                && it.contains("\"note\":\"Two big bags\"") && it.contains("\"paymentType\":1")
                && it.contains("\"promo\":\"SAVE5\"") && it.contains("\"flightNumber\":\"VN 123\"")
                && it.contains("\"etaFare\":20.0,\"promoCode\":\"SAVE5\",\"promoAmount\":5.0")
                && it.contains("\"pickUpTime\":\"${LocalDate.now().plusDays(1)}T") && it.contains(":30:00.000Z\"") }
    }

    /** A route nobody runs lists nothing; fewer than three letters in both fields search nothing (the list stays); the
     * day picked on the month calendar 30 days on (past the year end in December) is the form's, the day after it is not
     * offered; the methods list the wallet's balance (in the fleet's currency); a card is declined by billing. */
    @Test
    fun j28_searchAndCardRefusals() {
        intercityRoutes("server card 5551234 Ann 4242424242424242", "server wallet acme SGD 10 500", "server ewallet acme GCash",
            "server balance 5551234 SGD 25")
        steps("type edtArrival Danang", "wait 1.5")
        assertTrue(since().contains("tvNoRoute MaterialTextView \"No route found\""))
        steps("type edtDeparture Ha", "type edtArrival Ha")
        since()
        steps("wait 1.5")
        val out = since()
        assertTrue(out, out.contains("tvNoRoute MaterialTextView \"No route found\"") && !out.contains("tvZoneName2"))
        steps("type edtArrival Haip")
        waitFor("tvZoneName2")
        val last = LocalDate.now().plusDays(30)
        steps("tap tvZoneName2", "tap viewMonth")
        since()
        steps("type calendarView ${last.plusDays(1)}")
        assertFalse(since().contains("== IntercityActivity"))
        steps("type calendarView $last", "tap \"02:30 PM\"", "tap btnNext", "tap tvMethod")
        assertTrue(since().let { it.contains("tvCardNumber MaterialTextView \"SGD25.00\"") && it.contains("tvWarningCreditExcess")
                && it.contains("tvTime MaterialTextView \"%02d/%02d/%d".format(last.dayOfMonth, last.monthValue, last.year)) })
        steps("tap \"*4242\"", "tap btnApply", "tap btnRequest")
        assertTrue(since().contains("toast: The card was declined."))
        booked { !it.contains("intercity") }
    }

    /**
     * J29: booked with a 10% promo (shown with its value); the fleet's child seat added, a driver assigned, the note and
     * the route (pickup, then destination) changed: all kept by the server and shown; the trip is cancelled (no dialog left).
     */
    @Test
    fun j29_intercityDetail() {
        intercityForm("server addservice acme seat 5.00 USD Child seat", "server promo acme TEN 10 USD percent")
        steps("tap tvAddPromo", "type edtPromoCode TEN", "wait 1.5", "tap btnAction")
        intercityRequest()
        val shown = since()
        assertTrue(shown, shown.contains("tvPromo MaterialTextView \"Promo\"") && shown.contains("tvPromoValue MaterialTextView \"TEN (10%)\""))
        booked { it.contains("\"promoInfo\":{\"promoCode\":\"TEN\",\"value\":\"10%\"}") }
        val bookId = Regex("\"bookId\":\"(\\d+)\"").find(booked())!!.groupValues[1]
        steps("tap tvEditAddl", "tap \"Child seat\"", "tap \"Done\"")
        assertTrue(since().contains("tvAddlService MaterialTextView \"Additional services (\$5.00)\""))
        booked { it.contains("\"bookAddServices\":[{\"id\":\"seat\",\"serviceName\":\"Child seat\",\"active\":true") }
        steps("server order $bookId driver Tom Baker 29A-12345")
        assertTrue(since().contains("tvDriverName MaterialTextView \"Tom\""))
        steps("tap tvEditNote", "type edtNote Near the gate", "tap tvDone")
        booked { it.contains("\"note\":\"Near the gate\"") }
        since()
        steps("tap tvChangeDes", "type edtSearch Clementi", "tap \"Clementi Mall, Singapore\"", "type edtSearch Tampines",
            "tap \"Tampines Hub, Singapore\"")
        var out = since()
        assertTrue(out, out.contains("tvPickUp MaterialTextView \"Clementi Mall\"") && out.contains("tvDropOff MaterialTextView \"Tampines Hub\""))
        booked { it.contains("\"pickup\":{\"id\":\"\",\"name\":\"Clementi Mall\",\"address\":\"Clementi Mall, Singapore\"")
                && it.contains("\"destination\":{\"id\":\"\",\"name\":\"Tampines Hub\"") }
        steps("tap btn_cancel", "tap btnYes")
        out = since()
        assertFalse(out, out.contains("== MyBookDetailActivity") || out.contains("-- dialog"))
        booked { !it.contains("\"bookId\":\"$bookId\"") }
    }

    /** J29: the trip done, its receipt opens (the trip-done screen with its fare). */
    @Test
    fun j29_intercityReceipt() {
        intercityBooked()
        val bookId = Regex("\"bookId\":\"(\\d+)\"").find(booked())!!.groupValues[1]
        steps("server order $bookId driver Tom Baker 29A-12345", "server complete $bookId 25.00")
        waitFor("tv_fare_value")
        val out = since()
        assertTrue(out, out.contains("== PaymentCompletedActivity") && out.contains("tv_fare_value MaterialTextView \"$25.00\"")
                && !out.contains("tvTotalValue"))
    }

    /**
     * J30: from the home's food tab, the fleet's food attributes and home feed, the merchant near, its menu, the address,
     * cash, a promo of 1.50 off; two laksas and a tea ordered, with the Scooter's delivery fee over the 6.25 km from the
     * merchant.
     */
    @Test
    fun j30_orderFood() {
        signIn(*fleet, "server vehicle acme Scooter food", "server deliveryfee Scooter 1.50 0.20 USD",
            "server setting acme timezone \"Asia/Singapore\"", "server merchant acme m1 food 1.2966,103.7764 Noodle House",
            "server attribute m1 Noodles", "server item m1 i1 4.50 USD Laksa", "server item m1 i2 2.00 USD Iced tea",
            "server promo acme TEKKA1 1.50 USD", "server setting acme limitItemValue true",
            "server setting acme limitItemByCurrencies [{\"currencyISO\":\"USD\",\"value\":50}]")
        waitFor("Book food")
        steps("tap \"Book food\"", "flutter delivery/action getSettings {}", "flutter delivery/request getAttributes {}",
            "flutter home/request getHome {}", "flutter delivery/request getHomeMerchants {}",
            "flutter delivery/request getMenu [\"menu-m1\"]",
            "flutter delivery/action searchLocation [{\"address\":\"\"}]", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"",
            "flutter delivery/action paymentMethod null", "tap \"Cash\"", "tap btnApply")
        var out = since()
        assertTrue(out, out.contains("flutter getSettings: {") && out.contains("\"unitDistance\":\"km\"") && out.contains("\"limitItemValues\":50.0")
                && out.contains("flutter getAttributes: {\"data\":[{\"attributeType\":\"food\",\"name\":\"Noodles\"")
                && out.contains("flutter getHome: {\"id\":\"food-acme\",\"merchants\":[{")
                && out.contains("flutter getHomeMerchants: {\"data\":[{") && out.contains("\"name\":\"Noodle House\"")
                && out.contains("\"name\":\"Laksa\"") && out.contains("flutter searchLocation: {\"data\":{\"geo\":[103.8318,1.3048]")
                && out.contains("flutter paymentMethod: {\"walletName\":\"\",\"cardType\":\"cash\""))
        val order = "[{\"merchant\":{\"id\":\"m1\",\"name\":\"Noodle House\",\"address\":{\"address\":\"Noodle House\",\"geo\":[103.7764,1.2966]}," +
            "\"menuData\":{\"menuId\":\"menu-m1\",\"selectedItems\":[{\"itemId\":\"i1\",\"quantity\":2},{\"itemId\":\"i2\",\"quantity\":1}]}}," +
            "\"pickup\":{\"address\":\"Orchard Road, Singapore\",\"geo\":[103.8318,1.3048]},\"promo\":{\"promotionCode\":\"TEKKA1\"},\"note\":\"No chilli\"}]"
        steps("flutter delivery/action changePromoCode [{}, {\"address\":\"Orchard Road, Singapore\",\"geo\":[103.8318,1.3048]}, \"Now\"]",
            "type edtPromoCode TEKKA1", "tap tvAdd", "tap btnAction")
        steps("flutter delivery/request getEta $order", "flutter delivery/request createOrder $order")
        waitFor("tvAmount")
        out = since()
        assertTrue(out, out.contains("flutter getEta: {\"returnCode\":1") && out.contains("\"subTotal\":11,")
                && out.contains("\"promoAmount\":1.5") && out.contains("\"totalOrder\":12.25") && out.contains("\"etaFare\":2.75")
                && out.contains("flutter createOrder: {\"status\":\"success\"}") && out.contains("== MyBookDetailActivity")
                && out.contains("tv_label MaterialTextView \"Laksa\"") && out.contains("tv_amount MaterialTextView \"\$9.00\"")
                && out.contains("tvAmount MaterialTextView \"\$12.25\"") && out.contains("tv_see_detail MaterialTextView \"See details\""))
        booked { it.contains("\"jobType\":\"food\"") && it.contains("\"note\":\"No chilli\"")
                && it.contains("\"address\":\"Orchard Road, Singapore\"") && it.contains("\"totalOrder\":12.25") }
        // the driver collects the food: the arrival window starts at the time the server sent
        val clock = SimpleDateFormat("hh:mm a", Locale.US)
        val at = clock.format(Date())
        val bookId = Regex("\"bookId\":\"(\\d+)\"").find(booked())!!.groupValues[1]
        steps("server order $bookId collectedGoods")
        out = since()
        assertTrue(out, out.contains("tvEtaArrival MaterialTextView \"$at") || out.contains("tvEtaArrival MaterialTextView \"${clock.format(Date())}"))
        // J25, J32: delivered in cash, its receipt lists the items, their subtotal and no tip
        steps("server complete $bookId 13.75")
        deliveryHistory("== PaymentCompletedActivity")
        steps("tap \"#$bookId\"")
        waitFor("tv_label")
        out = since()
        assertTrue(out, out.contains("tv_label MaterialTextView \"Laksa\"") && out.contains("tvSubtotalValue MaterialTextView \"$11.00\"")
                && !out.contains("rdb5") && !out.contains("tvTitleAddTip"))
    }

    /** From the home screen: the parcel screen with its sender (picked from the contacts) at Orchard Road. */
    private val sender = arrayOf("tap \"Book delivery\"", "tap tvAddress", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"",
        "tap imv_contract", "pick contact Ann Lee 5551234", "tap btn_save")

    /** Signed in: the parcel screen with its sender. */
    private fun parcelSender() {
        signIn(*fleet)
        waitFor("Book delivery")
        steps(*sender)
    }

    /** From the screen named (back leads home): the history's Delivery tab, its list shown. */
    private fun deliveryHistory(from: String) {
        waitFor(from)
        steps("back")
        waitFor("== HomeActivity")
        steps("tap \"Activity\"", "tap \"History\"")
        waitFor("== HistoryActivityActivity")
        steps("tap \"Delivery\"")
        waitFor("tvBookId")
    }

    /** A recipient (the recipient row or the add row named) at a place searched, with one document. */
    private fun parcelRecipient(row: String, place: String, name: String, phone: String) {
        steps("tap $row", "type edtSearch ${place.substringBefore(' ')}", "tap \"$place\"", "type edt_name $name",
            "type edt_phone $phone", "tap btn_save", "tap tv_increase")
    }

    /** The parcel to two recipients, the first with a photo, the fee paid by the sender, 2.00 off, for 15:30 tomorrow: placed. */
    private fun parcelPlaced() {
        parcelSender()
        parcelRecipient("\"1\"", "Clementi Mall, Singapore", "Bob Tan", "5559876")
        steps("tap tv_add_image", "tap btnLibrary", "pick src/test/resources/parcel.png", "tap btn_review")
        parcelRecipient("add_recipient", "Tampines Hub, Singapore", "Cara Lim", "5550001")
        steps("tap btn_review", "tap tv_payment_method", "tap tvFeeBySender", "tap btnApply", "server promo acme PCL2 2 USD",
            "tap tv_promo_code", "type edtPromoCode PCL", "wait 1.5", "tap btnAction", "tap tv_pickup_time",
            "type datePicker ${LocalDate.now().plusDays(1)}", "type timePicker 15:30", "tap btnYes")
        assertTrue(since().contains("tv_fare TextView \"$15.92\""))
        steps("tap btn_cancel")
    }

    @Test
    fun j31_sendParcel() {
        parcelPlaced()
        val out = since()
        assertTrue(out, out.contains("== MyBookDetailActivity") && out.contains("Clementi Mall, Singapore\nBob Tan")
                && out.contains("Tampines Hub, Singapore\nCara Lim"))
        booked { it.contains("\"jobType\":\"delivery\"") && it.contains("\"name\":\"Ann Lee\"")
                && it.contains("\"phone\":\"5559876\"") && it.contains("\"name\":\"Cara Lim\"")
                && it.contains("/uploads/") && it.contains("\"paymentType\":16")
                && it.contains("\"pickUpTime\":\"${LocalDate.now().plusDays(1)}T") && it.contains("\"etaFare\":15.92") && it.contains("\"promoAmount\":2.0") }
    }

    /** The code's own checks: a sender needs a name and phone; a required package field its text; an order needs a way to pay. */
    @Test
    fun j31_missingFields() {
        signIn(*fleet, "server package Bike text contents required Contents")
        waitFor("Book delivery")
        steps("tap \"Book delivery\"", "tap tvAddress", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"",
            "type edt_name Ann Lee")
        assertTrue(since().contains("btn_save Button \"Save\" [disabled]"))
        steps("type edt_phone 5551234", "tap btn_save")
        parcelRecipient("\"1\"", "Clementi Mall, Singapore", "Bob Tan", "5559876")
        steps("type edt_content Papers", "type edt_content")
        assertTrue(since().contains("tv_error MaterialTextView \"Contents cannot be empty.\""))
        steps("type edt_content Papers", "tap btn_review", "tap btn_cancel")
        assertTrue(since().contains("toast: Please add a credit card."))
        booked { !it.contains("delivery") }
    }

    /** J32: the driver takes the parcel, collects it, reaches and delivers to each recipient: the trip-done screen. */
    @Test
    fun j32_trackParcel() {
        parcelSender()
        parcelRecipient("\"1\"", "Clementi Mall, Singapore", "Bob Tan", "5559876")
        steps("tap btn_review", "tap tv_payment_method", "tap tvFeeBySender", "tap btnApply", "tap btn_cancel")
        val bookId = Regex("\"bookId\":\"(\\d+)\"").find(booked())!!.groupValues[1]
        steps("tap tv_see_detail")
        val sheet = since()
        assertTrue(sheet, sheet.contains("tv_see_detail MaterialTextView \"See details\"") && sheet.contains("tv_payment_method TextView \"Cash (sender)\""))
        steps("tap imv_expand")
        val details = since()
        assertTrue(details, details.contains("== PackageInfoDetailActivity") && details.contains("tv_label MaterialTextView \"Documents\"")
                && details.contains("tv_value MaterialTextView \"1\""))
        steps("back")
        steps("server accept $bookId Tom Baker 5550100 29A-12345")
        assertTrue(since().contains("tvSubStatus TextView \"On the way to sender\""))
        steps("server order $bookId arrivedSender")
        assertTrue(since().contains("tvSubStatus TextView \"Waiting for sender\""))
        steps("server order $bookId collectedGoods")
        assertTrue(since().contains("tvOrderStatus TextView \"Delivering\""))
        steps("server order $bookId arrivedRecipient 1")
        assertTrue(since().contains("notification: Customer | The driver has arrived at the recipient"))
        steps("server order $bookId delivered 1")
        val out = since()
        assertTrue(out, out.contains("== PaymentCompletedActivity") && out.contains("tv_driver_name MaterialTextView \"Tom\"")
                && out.contains("tv_sub_total_value MaterialTextView \"$7.11\""))
        booked { it.contains("\"status\":\"delivered\"") }
        steps("server complete $bookId 7.11")
        assertServer("ticket", bookId) { it.contains("\"subTotal\":7.11") && it.contains("\"transactionStatus\":\"cashBySender\"") }
        // J31: a parcel booked after this one was done has a number of its own
        steps("back")
        waitFor("Book delivery")
        steps(*sender)
        parcelRecipient("\"1\"", "Tampines Hub, Singapore", "Cara Lim", "5550001")
        steps("tap btn_review", "tap tv_payment_method", "tap tvFeeBySender", "tap btnApply", "tap btn_cancel")
        booked { it.contains("\"bookId\":\"${bookId.toInt() + 1}\"") }
        // J25: the history's Delivery tab lists the parcel done; it opens its receipt
        deliveryHistory("== MyBookDetailActivity")
        var shown = since().substringAfterLast("== ")
        assertTrue(shown, shown.contains("tvTotal MaterialTextView \"$7.11\"") && shown.contains("tvDestination MaterialTextView \"Clementi Mall, Singapore\"")
                && !shown.contains("btnAction") && !shown.contains("pbReceiptLM"))
        steps("tap \"#$bookId\"")
        shown = since()
        assertTrue(shown, shown.contains("tv_payment_method TextView \"Cash by sender\"") && shown.contains("tvName MaterialTextView \"Bob Tan\""))
        // rated, the list that opened it shows it rated: reopened, it asks no more
        steps("type rtbDriver 5", "type edtComment Careful with the box", "tap btnSubmit", "back")
        waitFor("tvBookId")
        steps("tap \"#$bookId\"")
        shown = since().substringAfterLast("== ReceiptActivity")
        assertTrue(shown, shown.contains("tvComment MaterialTextView \"Careful with the box\"") && !shown.contains("rtbDriver AppCompatRatingBar"))
    }
}
