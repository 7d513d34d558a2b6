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

    /** Signed in with the fleet: the destination searched and picked, the Sedan chosen. */
    private fun tripToOrchard() {
        fleet()
        signIn()
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"", "tap \"Sedan\"")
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
}
