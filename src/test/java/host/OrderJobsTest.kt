package host

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J28-J32: intercity trips, parcel and food orders and their tracking, from the app's start (drawn as the start command draws). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderJobsTest : JobSteps() {
    /** The fleet's city Sedan, intercity Coach and parcel Bike; it takes cash; the Hanoi - Haiphong route at 12.50 a seat. */
    private val fleet = arrayOf("server vehicle acme Sedan now later seats=4", "server vehicle acme Coach intercity",
        "server vehicle acme Bike delivery", "server setting acme paymentClearanceHouses [{\"type\":\"cash\",\"isActive\":true}]",
        "server intercityzone Hanoi 1.2903,103.8520", "server route Hanoi Haiphong 120 150",
        "server schedule {route} Coach 08:00 14:30", "server price {route} Coach 12.5")

    /** Signed in: the intercity booking form for the 14:30 Coach today. */
    private fun intercityForm() {
        signIn(*fleet)
        waitFor("Book intercity")
        steps("tap \"Book intercity\"", "type edtArrival Haip")
        waitFor("tvZoneName2")
        steps("tap tvZoneName2", "tap \"02:30 PM\"", "tap btnNext")
    }

    @Test
    fun j28_bookIntercityTrip() {
        intercityForm()
        steps("tap tv_increase_seat", "tap tvMethod", "tap \"Cash\"", "tap btnApply", "tap btnRequest", "tap btnYes")
        val out = since()
        assertTrue(out, out.contains("== MyBookDetailActivity"))
        val booked = server.command("bookings")
        assertTrue(booked, booked.contains("\"jobType\":\"intercity\"") && booked.contains("\"paxNumber\":2"))
    }
}
