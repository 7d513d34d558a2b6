package host

import android.content.pm.ShortcutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** J11-J16, J26: home, booking a ride, places, flight info, promotions, points, current bookings; from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : JobSteps() {
    /** The fleet's Sedan (now and later, 4 seats, or as [sedan] says) at 3.00 + 1.20 a km, and a place the search finds. */
    private fun fleet(sedan: String = "now later seats=4") = steps("server vehicle acme Sedan $sedan", "server rate acme Sedan 3.00 1.20 USD",
        "server place 1.3048,103.8318 Orchard Road, Singapore")

    /** Signed in with the fleet (and the [setup] steps): the destination searched and picked, the vehicle type chosen. */
    private fun tripToOrchard(vehicle: String = "Sedan", vararg setup: String) {
        fleet()
        signIn(*setup)
        pickupShown()
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"$vehicle\"")
    }

    @Test
    fun j12_bookCashRideNow() {
        tripToOrchard("Sedan", "server vehicle acme Coach intercity", "server vehicle acme Bike delivery",
            "server place 1.3521,103.8198 Bishan Street 21, Singapore", "server setting acme partialPayment {\"enable\":true}")
        val listed = since()
        // the list shows each type's fare (3.00 + 1.20 a km over 2.76 km)
        assertTrue(listed, listed.contains("tv_vehicle TextView \"Sedan\"") && !listed.contains("\"Coach\"") && !listed.contains("\"Bike\"")
                && listed.contains("tv_money TextView \"\$6.32\""))
        // the picked type's quote in the trip estimate
        steps("tap tvTripPreview")
        val estimate = since()
        assertTrue(estimate, estimate.contains("tvPrice TextView \"\$6.32\"") && estimate.contains("tvDistance TextView \"2.76 km\"")
                && estimate.contains("tvDuration TextView \"5 min\""))
        // a pickup searched after the destination keeps it: the fare is the new trip's; no wallet pays a part
        steps("back", "tap tvPickUp", "type edtSearch Bishan", "tap \"Bishan Street 21, Singapore\"", "tap btnRequest", "tap \"OK\"", "wait 1")
        val out = since()
        assertTrue(out, out.contains("== MyBookDetailActivity") && out.contains("tvMethod TextView \"Cash\""))
        assertServer("bookings") { it.contains("\"vehicleTypeRequest\":\"Sedan\"") && it.contains("\"paymentType\":1")
                && it.contains("\"destination\":{\"address\":\"Orchard Road, Singapore\"") && it.contains("\"etaFare\":9.51")
                && it.contains("\"dispatchImmediate\":true") && !it.contains("primaryPartialMethod") }
    }

    @Test
    fun j12_laterWithPassengersOptionsNoteAndPriceOffer() {
        fleet("now later seats=4 offer")
        signIn("server wallet acme USD 10 500", "server gateway acme Adyen", "server card 5551234 Ann_Lee 4111111111111111",
            "server card 5551234 Ann_Lee 5500000000000004", "server vehicle acme Premier later",
            "server setting acme partialPayment {\"enable\":true}", "server loyalty acme wallet")
        // a fresh home shows the default card, and the one then made default in the wallet tab; the sheet's Cancel closes
        // it; the other card picked shows and is the one booked
        waitFor("tvPayment MaterialTextView \"*1111\"")
        // the empty wallet can't be ticked: the sheet says so and offers a top-up; staff then set a balance
        steps("tap llPayment", "tap cb_wallet_on")
        assertTrue(since().let { it.contains("btnTopupNow MaterialButton \"Top up now\"") && it.contains("tvMsg MaterialTextView \"Your wallet has") })
        steps("tap btnCancel", "tap \"Wallet\"", "tap tvDefaultMethod", "wait 1", "tap \"*0004\"", "back", "server balance 5551234 USD 25",
            "tap \"Home\"", "tap llPayment", "tap btn_cancel")
        assertTrue(since().let { it.contains("tvPayment MaterialTextView \"*0004\"") && !it.substringAfter("> tap btn_cancel").contains("btn_apply") })
        // the fleet lets part be paid from the wallet: its row shows, ticked, and the booking carries it
        steps("tap llPayment", "tap \"*1111\"", "tap btn_apply")
        assertTrue(since().let { it.contains("cb_wallet_on MaterialCheckBox [checked]") && it.contains("tvPayment MaterialTextView \"*1111\"") })
        // the list follows the service type: the later-only type is listed
        steps("tap \"Book later\"", "type datePicker 2030-01-15", "type timePicker 09:30", "tap btnYes")
        val later = since()
        assertTrue(later, later.contains("15/01/2030 09:30 AM") && later.contains("tv_vehicle TextView \"Premier\""))
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", "tap imvVehicle")
        // the vehicle info sheet: the type's fare rules
        waitFor("tv_per_km TextView")
        val info = since()
        assertTrue(info, info.contains("tv_base_fare TextView \"\$3.00\"") && info.contains("tv_per_km TextView \"\$1.20\""))
        steps("back", "tap tv_passenger", "tap tv_increase", "tap btnYes", "tap tv_option", "tap edt_notes", "type edtTipValue Gate B",
            "tap btnSave", "tap btn_confirm", "tap btn_adjust_fare", "tap tvEnterAmount", "type edtPrice 4.00", "tap btnOffer")
        // the suggestion's button shows only after the offer
        val offer = since()
        assertTrue(offer, !offer.substringBefore("> tap btnOffer").contains("btnRaiseTo") && offer.contains("btnRaiseTo MaterialButton \"Raise to \$"))
        steps("tap btnRaiseTo", "tap btnRequest")
        assertTrue(since().contains("Your reservation has been accepted"))
        // the home starts afresh with the booking: the default card, no type picked, its own fares (no destination); the
        // booking shows the wallet's part
        steps("tap \"OK\"")
        waitFor("tvPayment MaterialTextView \"*0004\"")
        waitFor("tv_money TextView \"\$3.00\"")
        assertTrue(since().let { it.contains("tvPayment MaterialTextView \"*0004\"") && it.contains("btnRequest MaterialButton \"Request\"")
                && it.substringAfterLast("== HomeActivity").contains("tv_money TextView \"\$3.00\"") })
        steps("tap \"Activity\"", "tap \"#1001\"")
        waitFor("remaining in wallet")
        assertTrue(since().contains("tv_wallet_balance TextView \"\$25.00 remaining in wallet\""))
        assertServer("bookings") { it.contains("\"dispatchImmediate\":false") && it.contains("\"pickUpTime\":\"2030-01-15T")
                && it.contains("\"paxNumber\":2") && it.contains("\"note\":\"Gate B\"") && it.contains("\"newETAFare\":5.06")
                && it.contains("\"paymentType\":2,\"cardMask\":\"XXXXXXXXXXXX1111\",\"localToken\":\"tok_")
                && it.contains("\"primaryPartialMethod\":13") }
    }

    @Test
    fun j12_hourlyPackagePickedOnDurationScreen() {
        steps("server vehicle acme Sedan now hourly", "server rate acme Sedan 3.00 1.20 USD", "server hourly acme Sedan 2 40 50.00 Two hours",
            "server hourly acme Sedan 4 80 90.00 Four hours")
        signIn("server setting acme additionalService {\"hourly\":{\"isActive\":true}}")
        steps("tap \"Hourly\"", "tap \"Sedan\"", "tap tv_change_package")
        waitFor("tvName MaterialTextView \"Four hours\"")
        steps("tap \"Four hours\"", "back")
        waitFor("tv_package MaterialTextView \"Four hours\"")
        steps("tap tvTripPreview")
        val estimate = since()
        assertTrue(estimate, estimate.contains("tvPrice TextView \"\$90.00\"") && estimate.contains("tvDistance TextView \"80 km\"")
                && estimate.contains("tvDuration TextView \"4 hour 0 min\""))
        steps("back", "tap btnRequest")
        assertServer("bookings") { it.contains("\"packageRateName\":\"Four hours\"") && it.contains("\"etaFare\":90.0") }
    }

    @Test
    fun j12_refused_cardRequired_thenOutstandingOpensPendingPayment() {
        steps("server vehicle acme Lux card", "server rate acme Lux 9 3 USD")
        tripToOrchard("Lux")
        steps("tap btnRequest")
        assertTrue(since().contains("toast: Please add a credit card."))
        steps("server unpaid US 5551234 12.50 USD", "tap btnRequest")
        assertTrue(since().contains("You have an outstanding payment"))
        steps("tap \"Pay now\"")
        assertTrue(since().contains("== PaymentPendingActivity"))
        assertServer("bookings") { it.lines().size == 1 }
    }

    @Test
    fun j12_backOnThePanel_tabsPickupLineAndOneTapSlider() {
        tripToOrchard("Sedan", "server vehicle acme Bike delivery", "server setting acme oneTapRideToCreateBooking true")
        steps("back")
        val home = since()
        assertTrue(home, home.contains("\"Book delivery\"") && home.contains("tvPickUp TextView \"1 Raffles Place\"") && home.contains("btn_one_tab_ride"))
        // the slider books the first type, with the form's destination
        steps("swipe btn_one_tab_ride right")
        waitFor("Your request has been accepted")
        assertServer("bookings") { it.contains("\"vehicleTypeRequest\":\"Sedan\"") && it.contains("Orchard Road") }
    }

    @Test
    fun j12_pickupOutsideFleetZone_notServed() {
        steps("server area acme 10.0 10.0 5")
        fleet()
        signIn()
        steps("screen")
        val out = since()
        assertTrue(out, out.contains("tv_not_support TextView \"Customer is not available in this region yet.\""))
    }

    @Test
    fun j11_accountMenuEntriesOpenTheirScreens() {
        fleet()
        signIn("server setting acme generalSetting {\"insurance\":true}", "server setting acme founderFund {\"isActive\":true}",
            "server setting acme simpleMenu true")
        steps("tap \"Account\"")
        val menu = since()
        assertTrue(menu, menu.contains("tvEmergency MaterialTextView \"Emergency contacts\"") && menu.contains("tvMyActivity MaterialTextView \"My activity\""))
        for ((entry, screen) in listOf("tvEmergency" to "EmergencyActivity", "tvMemberShip" to "PointActivity",
                "tvMyActivity" to "MyBookActivity", "tvAbout" to "AboutActivity", "tvTextViewProfile" to "ProfileActivity",
                "tvPayment" to "MenuPaymentActivity")) {
            steps("tap $entry")
            assertTrue(entry, since().contains("== $screen"))
            steps("back")
        }
        // the fleet's currency (its fares') reaches the payment screen; my activity shows its empty list
        steps("tap tvMyActivity")
        assertTrue(since().contains("tvNoTransaction TextView \"You have no rides yet.\""))
    }

    @Test
    fun j11_bannerOpensWebApp_shortcutToSavedHomeAfterRestart() {
        fleet()
        signIn("server place 1.2906,103.8514 Raffles Quay, Singapore", "server pages acme", "server setting acme generalSetting.banner {\"enable\":true}", "server setting acme appShortcuts " +
            "[{\"name\":\"Ride home\",\"action\":\"gojop://transport?bookingType=now&destination=home\",\"keyName\":\"transport\"}]")
        steps("tap cv_banner")
        val web = since()
        assertTrue(web, web.contains("== FeedDetailActivity") && web.contains("wvContent WebView <${server.url()}/app?"))
        steps("back", "tap tvDestination", "tap llHomeAddress", "tap edtAddress", "type edtSearch Raffles", "tap \"Raffles Quay, Singapore\"",
            "tap actionSave", "restart", "wait 2")
        val shortcut = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java).dynamicShortcuts.single()
        assertEquals("Ride home", shortcut.shortLabel)
        since()
        steps("open ${shortcut.intent!!.data}", "wait 3")
        val opened = since()
        // home is near the device: its geocoder names the place
        assertTrue(opened, opened.contains("tvDestination TextView \"1 Raffles Place\""))
    }

    @Test
    fun j14_flightFromTheSchedules_meetAndGreet_onTheBooking() {
        steps("server airport SIN 1.2903,103.8520", "server flight SQ 231 SIN SYD 09:30 21:45")
        // a fleet in MYR: its fees are shown in MYR
        steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 MYR",
            "server place 1.3048,103.8318 Orchard Road, Singapore")
        signIn("server setting acme info {\"flightInfo\":true}", "server setting acme additionalService {\"isActive\":true," +
            "\"fromAirport\":{\"flightInfo\":true,\"meetDriver\":{\"isActive\":true,\"onCurbByCurrencies\":[{\"currencyISO\":\"MYR\",\"value\":0}]," +
            "\"meetDrvByCurrencies\":[{\"currencyISO\":\"MYR\",\"value\":15}]}}}")
        pickupShown()
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"", "tap tv_option",
            "tap flight_info", "type edt_flight_number SQ231", "tap tv_apply")
        waitFor("tvFlightIATA")
        assertTrue(since().contains("tvFlightIATA TextView \"SQ 231 (SIN-SYD)\""))
        steps("tap tvFlightInfo", "tap btnApply", "tap tv_meet_greet")
        val picked = since()
        assertTrue(picked, picked.contains("edt_flight_number EditText \"SQ 231\" [disabled]") && picked.contains("tv_value_meet_greet TextView \"MYR15.00\""))
        steps("back", "tap btn_confirm", "tap btnRequest", "tap \"OK\"", "wait 1")
        val tracking = since()
        assertTrue(tracking, tracking.contains("tv_flight_info_mode TextView \"Meet and greet\"") && tracking.contains("tv_flight_number TextView \"SQ231\""))
        assertServer("bookings") { it.contains("\"flightNumber\":\"231\"") && it.contains("\"type\":1") && it.contains("\"iata\":\"SQ\"")
                && it.contains("\"meetDriverFee\":15.0") }
    }

    @Test
    fun j15_promotions_addUnknownThenFound_andSaveLink() {
        steps("server promo acme SAVE5 5 USD", "server promo acme TEN 10 USD percent")
        signIn()
        steps("tap \"Account\"", "tap tvPromo", "tap tvAdd")
        assertTrue(since().contains("tvAdd TextView \"Add\" [disabled]"))
        steps("type edtPromoCode NOPE", "tap tvAdd")
        assertTrue(since().contains("toast: This promo code is not valid."))
        steps("type edtPromoCode SAV", "wait 1.5", "tap btnAction")
        val added = since()
        assertTrue(added, added.contains("toast: Promo code added") && added.contains("tvPromoCode MaterialTextView \"SAVE5\""))
        steps("open gojop://promotion?action=save&promo=TEN", "wait 2", "tap \"Account\"", "tap tvPromo")
        val listed = since()
        assertTrue(listed, listed.contains("tvPromoCode MaterialTextView \"TEN\"") && listed.contains("tvPromoCode MaterialTextView \"SAVE5\""))
    }

    @Test
    fun j15_promoUsedFromBooking() {
        steps("server promo acme SAVE5 5 USD")
        tripToOrchard()
        steps("tap tvPromo", "type edtPromoCode SAV", "wait 1.5", "tap btnAction")
        assertTrue(since().contains("tvPromo TextView \"-$5.00\""))
        steps("tap btnRequest")
        assertServer("bookings") { it.contains("\"promo\":\"SAVE5\"") }
    }

    @Test
    fun j16_points_redeemLowersBalance_historyByLink() {
        signIn("server setting acme founderFund {\"isActive\":true}", "server promo acme FREE5 5 USD",
            "server reward acme FREE5 200 Five dollars off")
        steps("server points US 5551234 250", "tap \"Account\"", "tap tvMemberShip")
        assertTrue(since().contains("You have 250 points to use"))
        steps("tap \"Five dollars off\"", "tap btn_redeem")
        assertTrue(since().contains("You have 50 points to use"))
        steps("open gojop://points/history", "wait 2")
        val out = since()
        assertTrue(out, out.contains("== PointHistoryActivity") && out.contains("tv_point MaterialTextView \"-200\""))
    }

    @Test
    fun j26_currentBookings_listRefreshOpen() {
        tripToOrchard("Sedan", "server setting acme simpleMenu true")
        steps("tap btnRequest", "tap \"OK\"", "restart", "wait 3", "tap \"Activity\"")
        assertTrue(since().contains("tvOrderId TextView \"#1001\""))
        steps("swipe rcvBookings down")
        assertTrue(since().contains("tvOrderId TextView \"#1001\""))
        // the call center moves it: the pushed update replaces its row
        steps("server reschedule 1001 2030-01-15T09:30:00.000Z", "wait 1")
        val moved = since().substringAfterLast("> wait 1")
        assertTrue(moved, moved.split("tvOrderId").size == 2 && !moved.contains("tvNoTransaction") && moved.contains("tvStatus TextView \"Order accepted\""))
        steps("tap tvOrderId")
        assertTrue(since().contains("== MyBookDetailActivity"))
        // my activity: the booking's detail refreshed (its update posted) leaves the row, without the empty text
        steps("back", "tap \"Account\"", "tap tvMyActivity", "tap tvOrderId", "wait 1", "back")
        val mine = since().substringAfterLast("> back")
        assertTrue(mine, mine.contains("tvOrderId TextView \"#1001\"") && !mine.contains("tvNoTransaction"))
        // a driver accepts it: the row reads confirmed, not timed out
        steps("server accept 1001 Bob Driver 5559876 SGX1234A", "wait 1")
        assertTrue(since().substringAfterLast("> wait 1").contains("tvStatus TextView \"Confirmed\""))
        // it completes while listed: the completion's bare booking takes the row out, not its place
        steps("server pickup 1001", "server complete 1001 30")
        waitFor("== PaymentCompletedActivity")
        assertTrue(!since().contains("NullPointerException"))
    }

    @Test
    fun j13_searchNothingFound_thenHomeRowSavedAndPicked() {
        steps("server place 1.3521,103.8198 Bishan Street 21, Singapore", "server area acme 1.3521 103.8198 3")
        fleet()
        signIn()
        // the device is outside the fleet's area; a pickup searched inside it is shown, served and its vehicle types listed
        steps("tap tvPickUp", "type edtSearch Bishan", "tap \"Bishan Street 21, Singapore\"")
        val pickup = since()
        assertTrue(pickup, pickup.contains("tvPickUp TextView \"Bishan Street 21\"") && !pickup.contains("tv_not_support")
                && pickup.contains("tv_vehicle TextView \"Sedan\""))
        steps("tap tvDestination", "type edtSearch Nowhere")
        assertTrue(!since().contains("text1"))
        steps("tap llHomeAddress", "tap edtAddress", "type edtSearch Bishan", "tap \"Bishan Street 21, Singapore\"", "tap actionSave")
        assertTrue(since().contains("tvAddressHome AppCompatTextView \"Bishan Street 21, Singapore\""))
        steps("tap llHomeAddress")
        assertTrue(since().contains("tvDestination TextView \"Home address\""))
        // an extra stop from the map's "+" marker: it goes with the booking, priced home by way of it (3.00 + 1.20 a km over 2 x 5.43 km)
        steps("tap \"Sedan\"", "marker ic_add", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap btnRequest", "tap \"OK\"", "wait 1")
        val tracking = since()
        assertTrue(tracking, tracking.contains("tvExDestination TextView \"Orchard Road\""))
        assertServer("bookings") { it.contains("\"extraDestinations\":[{\"address\":\"Orchard Road, Singapore\"") && it.contains("\"etaFare\":16.02") }
    }
}
