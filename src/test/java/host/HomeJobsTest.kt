package host

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J11-J16, J26: home, booking a ride, places, flight info, promotions, points, current bookings; from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : JobSteps() {
    /** The fleet's Sedan (now and later, 4 seats) at 3.00 + 1.20 a km, and a place the search finds. */
    private fun fleet() = steps("server vehicle acme Sedan now later seats=4", "server rate acme Sedan 3.00 1.20 USD",
        "server place 1.3048,103.8318 Orchard Road, Singapore")

    /** Signed in with the fleet: the destination searched and picked, the vehicle type chosen. */
    private fun tripToOrchard(vehicle: String = "Sedan") {
        fleet()
        signIn()
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"$vehicle\"")
    }

    @Test
    fun j12_bookCashRideNow() {
        tripToOrchard()
        steps("tap btnRequest", "tap \"OK\"", "wait 1")
        val out = since()
        assertTrue(out, out.contains("== MyBookDetailActivity") && out.contains("tvPaymentMethod TextView \"Cash\""))
        val booked = server.command("bookings")
        assertTrue(booked, booked.contains("\"vehicleTypeRequest\":\"Sedan\"") && booked.contains("\"paymentType\":1")
                && booked.contains("\"address\":\"Orchard Road, Singapore\"") && booked.contains("\"dispatchImmediate\":true"))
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
        assertTrue(server.command("bookings").lines().size == 1)
    }

    @Test
    fun j12_pickupOutsideFleetZone_notServed() {
        steps("server zone acme 10.0 10.0 5")
        fleet()
        signIn()
        steps("screen")
        val out = since()
        assertTrue(out, out.contains("tv_not_support TextView \"Customer is not available in this region yet.\""))
    }
}
