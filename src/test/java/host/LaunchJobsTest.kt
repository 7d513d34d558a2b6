/*
 * Drives the app from a cold start through the launcher, the fleet-code screen, the fleet list and
 * the hidden server screen, and checks the order in which screens open. Each test starts the app
 * through the console inherited from JobSteps and feeds it scripted steps. It reads back only what
 * was printed since the previous since call, so every assertion sees just the effect of the steps
 * before it. Where a choice must outlast a screen change, the test also reads the fleet id kept on
 * the application's session.
 */
package host

import com.ralvalix.pegasus.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J01-J03: the launcher, the fleet code and the hidden server switch, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LaunchJobsTest : JobSteps() {
    /**
     * Reads the fleet id that the application kept in its session, which is the fleet a later
     * start uses; the cast to BaseApplication is needed to reach it.
     */
    private fun storedFleet() = (console.app as BaseApplication).session.fleetId

    @Test
    fun j01_firstStartShowsLauncherThenFleetScreen() {
        console.start()
        val out = since()
        // Both indexes come from the same slice of output, so the check passes when the launcher
        // printed before the fleet screen; a missing fleet screen gives -1 and fails it.
        assertTrue(out, out.indexOf("== LauncherActivity") < out.indexOf("== FleetActivity"))
    }

    @Test
    fun j01_restartSignsInSilently() {
        signIn()
        // the app is told it went to the background: no screen is in front
        steps("home", "wait 1")
        // A null appContext is how the test sees that no screen is in front after the home step.
        assertTrue(since().contains("== HomeActivity") && (console.app as BaseApplication).appContext == null)
        steps("restart", "wait 2")
        val out = since()
        assertTrue(out, out.indexOf("== LauncherActivity") < out.indexOf("== HomeActivity"))
    }

    @Test
    fun j02_fleetCode_emptyWrongRight() {
        server.command("fleet", "acme", "Acme", "Cabs")
        console.start()
        steps("tap btnContinueFleet")
        assertTrue(since().contains("(disabled)"))
        steps("type edtFleetCode nosuch", "tap btnContinueFleet")
        assertTrue(since().contains("toast: This service is invalid."))
        steps("type edtFleetCode acme", "tap btnContinueFleet")
        assertTrue(since().contains("== SignInActivity"))
        assertEquals("acme", storedFleet())
    }

    @Test
    fun j02_fleetListPick() {
        server.command("group", "acme", "Acme", "Cabs")
        server.command("group", "beta", "Beta", "Rides")
        console.start()
        steps("tap tvSelectFleet")
        assertTrue(since().contains("btnCancel MaterialButton \"Cancel\""))
        steps("tap \"Beta Rides\"", "tap btnContinueFleet")
        assertTrue(since().contains("== SignInActivity"))
        assertEquals("beta", storedFleet())
    }

    @Test
    fun j03_serverSwitchStoresFleetForNextStart() {
        server.command("fleet", "acme", "Acme", "Cabs")
        server.command("fleet", "beta", "Beta", "Rides")
        console.start()
        // a passcode that is not a number opens nothing
        steps("type edtFleetCode acme", "tap btnContinueFleet", "hold parentGroup", "type edtPassCode abc", "tap \"Yes\"")
        // Letters as the passcode must leave sign-in in front with no server screen opened.
        assertTrue(since().let { it.contains("== SignInActivity") && !it.contains("== ServerActivity") })
        steps("hold parentGroup", "type edtPassCode 112021", "tap \"Yes\"")
        assertTrue(since().contains("== ServerActivity"))
        steps("type edtFleetCode nosuch", "tap btnSave")
        assertTrue(since().contains("toast: This service is invalid."))
        steps("type edtFleetCode beta", "tap btnSave")
        assertTrue(since().contains("== SignInActivity"))
        assertEquals("beta", storedFleet())
        steps("restart")
        // After the restart, the stored fleet takes the app straight to sign-in instead of the
        // fleet screen.
        assertTrue(since().contains("== SignInActivity"))
    }
}
