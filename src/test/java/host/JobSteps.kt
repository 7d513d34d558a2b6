package host

import org.junit.After
import org.junit.Assert.assertTrue
import standin.StandInServer
import standin.Wallets

/** What each job test stands on: the stand-in server, the console on the app, and the steps that sign in. */
abstract class JobSteps {
    protected val server: StandInServer = StandInServer.start()
    protected val console = Console(System.out, server)

    @After
    fun closeServer() {
        server.close()
        console.endProcess()
    }

    protected fun steps(vararg lines: String) = lines.forEach { console.step(it) }

    private var read = 0

    /** What the console printed since the last call. */
    protected fun since(): String = console.shown.substring(read).also { read = console.shown.length }

    /** Waits (up to [seconds]) until what the console printed since the last [since] holds [text]; a busy machine
     * answers late. */
    protected fun waitFor(text: String, seconds: Int = 40) {
        var left = seconds * 2
        while (!console.shown.substring(read).contains(text) && left-- > 0) console.step("wait 0.5")
    }

    /**
     * Asserts that [read] (what the server holds) comes to hold [check], waiting (up to [seconds]) as [waitFor] does: what
     * a step sent reaches a busy machine's server late. What it read last.
     */
    protected fun <T> assertHeld(read: () -> T, seconds: Int = 20, check: (T) -> Boolean): T {
        var held = read()
        var left = seconds * 2
        while (!check(held) && left-- > 0) held = console.step("wait 0.5").let { read() }
        assertTrue(held.toString(), check(held))
        return held
    }

    /** Ann Lee's wallet balance in a currency, as the server holds it. */
    @Suppress("UNCHECKED_CAST")
    protected fun heldBalance(iso: String) = (Wallets.held(server, "5551234")["balances"] as Map<String, Double>)[iso]

    /** [assertHeld] on the server's answer to the console's `server` [command]. */
    protected fun assertServer(vararg command: String, check: (String) -> Boolean) = assertHeld({ server.command(*command) }, check = check)

    /** Waits for the code step; an answer lost on a busy machine shows the server error: the user tries again. */
    protected fun waitForCode() {
        var from = read
        var left = 80
        while (left-- > 0) {
            val shown = console.shown.substring(from)
            if (shown.contains("edtCode")) return
            if (shown.contains("The server is unavailable")) {
                from = console.shown.length
                steps("tap \"Try again\"")
            } else console.step("wait 0.5")
        }
    }

    /**
     * Fleet acme, and its passenger Ann Lee (US 5551234) signed in with the code "sent by SMS": the home screen.
     * The setup steps (`server ...`) run before the app opens, after the fleet and the account are made.
     */
    protected fun signIn(vararg setup: String) {
        enterCode(*setup)
        waitFor("== HomeActivity")
        assertTrue(since().contains("== HomeActivity"))
    }

    /** Waits until the booking home shows the pickup: the destination search opens only from a located pickup, which a
     * busy machine finds late. */
    protected fun pickupShown() = waitFor("tvPickUp TextView \"")

    /** The same fleet, account and setup steps, up to the code "sent by SMS" typed in (what the sign-in answers comes next). */
    protected fun enterCode(vararg setup: String) {
        steps("server fleet acme Acme Cabs", "server account US 5551234 Ann Lee", *setup)
        console.start()
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap editPhoneWC", "type editPhone 5551234", "tap cbTerm",
            "tap btnContinue", "tap \"Yes\"")
        waitForCode()
        steps("server code 5551234", "type edtCode {code}")
        // a code asked for twice on a busy machine (an answer lost, the request sent again): the newest SMS counts
        if (console.shown.substring(read).contains("The code is not correct.")) steps("server code 5551234", "type edtCode {code}")
    }
}
