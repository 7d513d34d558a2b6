/*
 * Signs the test passenger in through JobSteps, then walks the pages reached from the home screen:
 * referral sharing and editing, the inbox, quest and web pages, about and support contacts, terms,
 * and update prompts. Setup steps passed to signIn configure the fleet on the test server before
 * the app opens. Some steps push data to the server while a screen is open, to check that the app
 * reacts. Assertions read printed output through since, so they cover only the steps after the
 * previous read. Server-side state is checked with assertServer, which polls until the answer
 * matches or the wait runs out.
 */
package host

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J39, J41-J45: refer friends, inbox, quests and web pages, about and support, terms, app update; from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MiscJobsTest : JobSteps() {
    /** Ann's referral code as the server has it, once that answer holds [check]. */
    private fun referral(check: (String) -> Boolean = { true }) = assertServer("referralof", "US", "5551234", check = check)

    /** Asserts that Ann's inbox on the server comes to read [expected]. */
    private fun inbox(expected: String) = assertServer("inboxof", "US", "5551234") { it == expected }

    /**
     * Takes the URL last loaded into the WebView with this id through Robolectric's shadow; it is
     * null if nothing loaded, hence the !! where a page is expected.
     */
    private fun page(id: String = "wvContent"): String? = shadowOf(console.find(id) as WebView).lastLoadedUrl

    // ---------------------------------------------------------------------------------------------------------
    // J39 refer friends

    @Test
    fun j39_referFriends_rewardsShareAndQr() {
        signIn("server rewards acme USD 5")
        steps("tap \"Account\"", "tap tvRefer")
        var out = since()
        // The server's answer ends with the code after its last ": ", so only the code is kept, to
        // match against the screen and the shared text.
        val code = referral().substringAfterLast(": ")
        // The reward text shows the amount from the rewards setup as money, so 5 becomes $5.00;
        // the field must show the server's code, and no tvCancel may appear.
        assertTrue(out, out.contains("tvDescription MaterialTextView \"Invite a friend to get \$5.00\"")
                && out.contains("edtReferralCode AppCompatEditText \"$code\"") && out.contains("- AppCompatTextView \"Refer friends\"")
                && !out.contains("tvCancel"))
        steps("tap btnShare", "tap \"Yes\"")
        out = since()
        // Sharing leaves the app through a chooser intent whose text carries the same code
        // followed by a link.
        assertTrue(out, out.contains("outside: android.intent.action.CHOOSER") && out.contains("sign up with my code $code http"))
        // After the share, the server's answer must mark the code as fixed and still equal to the
        // one shown.
        referral { it == "referral code of 5551234 (fixed): $code" }
        steps("tap btnQRCode", "tap tvExport")
        assertTrue(since().contains("toast: Image saved"))
        // the fleet's logo loads, so coming back to the screen saves nothing again
        steps("tap imvClose", "tap actionHistory", "back")
        // No second save toast may appear after coming back to the screen.
        assertFalse(since().contains("toast: Image saved"))
        // listFiles returns null when the folder is missing, so the size compare against 1 then
        // fails instead of throwing; exactly one file proves the image was saved once.
        val saved = java.io.File(console.app.getExternalFilesDir(null), "images").listFiles()
        assertEquals(1, saved?.size)
    }

    @Test
    fun j39_editCode_takenThenFree() {
        signIn("server rewards acme USD 5", "server account US 5550000 Bob Ray")
        // The other account's code, read from the server, is the one the edit must refuse.
        val taken = server.command("referralof", "US", "5550000").substringAfterLast(": ")
        steps("tap \"Account\"", "tap tvRefer", "tap imvEdit", "type edtReferralCode2 $taken", "tap actionSave")
        var out = since()
        assertTrue(out, out.contains("toast: This referral code is already taken."))
        // The refusal must leave the stored code unchanged: it may not end with the taken code.
        referral { !it.endsWith(taken) }
        steps("type edtReferralCode2 ANNLEE", "tap actionSave")
        out = since()
        // Splitting on the toast text gives two parts only when the toast appeared exactly once;
        // the main field must then show the new code, disabled.
        assertTrue(out, out.split("toast: Referral code updated").size == 2 && out.contains("edtReferralCode AppCompatEditText \"ANNLEE\" [disabled]"))
        referral { it == "referral code of 5551234 (fixed): ANNLEE" }
    }

    @Test
    fun j39_historyPagesAndReferLink() {
        signIn("server rewards acme USD 5", "server referees US 5551234 25")
        steps("server popup US 5551234 Invite friends | Invite | gojop://refer", "tap \"Invite\"")
        // The pop-up's button follows its app link, which must open the refer screen.
        assertTrue(since().contains("== ReferActivity"))
        steps("tap actionHistory")
        var out = since()
        // With 25 referees, the first page of history stops before the last one, which appears
        // only after the two swipes below load more.
        assertTrue(out, out.contains("tvName MaterialTextView \"Friend 1\"") && !out.contains("\"Friend 25\""))
        steps("swipe rvHistory up", "swipe rvHistory up")
        out = since()
        assertTrue(out, out.contains("tvName MaterialTextView \"Friend 25\""))
    }

    // ---------------------------------------------------------------------------------------------------------
    // J41 inbox

    @Test
    fun j41_inbox_pushedReadDeleted() {
        signIn()
        steps("tap \"Inbox\"", "server inbox US 5551234 Welcome aboard | <p>Your first ride is on us.</p>",
            "server inbox US 5551234 Weekend deal | <p>20% off this weekend.</p>")
        var out = since()
        assertTrue(out, out.contains("notification: Customer | Welcome aboard")
                && out.indexOf("tvSubject MaterialTextView \"Weekend deal\"") < out.lastIndexOf("tvSubject MaterialTextView \"Welcome aboard\""))
        inbox("inbox of 5551234: Weekend deal (unread), Welcome aboard (unread)")
        steps("tap \"Welcome aboard\"")
        out = since()
        assertTrue(out, out.contains("== InboxDetailActivity") && out.contains("tvContent MaterialTextView \"Your first ride is on us."))
        // Opening a message marks only that one read on the server.
        inbox("inbox of 5551234: Weekend deal (unread), Welcome aboard (read)")
        steps("back", "hold \"Weekend deal\"", "tap actionDelete2")
        out = since()
        // Only output after the delete tap is checked, so the subject printed earlier does not
        // count; that same text is the failure message.
        assertFalse(out.substringAfterLast("> tap actionDelete2"), out.substringAfterLast("> tap actionDelete2").contains("Weekend deal"))
        inbox("inbox of 5551234: Welcome aboard (read)")
        // a pop-up sent while the app is in the background: its notification opens the home, which shows it
        steps("home", "server popup US 5551234 Invite friends | Invite | gojop://refer", "notification \"Invite friends\"")
        assertTrue(since().contains("message MaterialTextView \"Invite friends\""))
    }

    @Test
    fun j41_inbox_searchAndRefresh() {
        signIn("server inbox US 5551234 Welcome aboard", "server inbox US 5551234 Weekend deal")
        steps("tap \"Inbox\"", "type edtSearch deal")
        var out = since()
        // the clear button shows only while the search has text
        assertTrue(out, !out.substringBefore("> type edtSearch").contains("imgClear") && out.substringAfterLast("> type edtSearch").let {
            it.contains("imgClear") && it.contains("\"Weekend deal\"") && !it.contains("\"Welcome aboard\"") })
        steps("type edtSearch nothing like it")
        out = since()
        assertFalse(out, out.contains("tvSubject"))
        // the refreshed list is the server's again, not added to what was shown
        steps("tap imgClear", "swipe swipeRefreshNotification down")
        // Only output after the swipe counts: two parts from each split mean each subject appears
        // once, so a refresh that appended to the old list fails here.
        out = since().substringAfterLast("> swipe")
        assertTrue(out, out.split("\"Weekend deal\"").size == 2 && out.split("\"Welcome aboard\"").size == 2)
        // the inbox link opens that message (the id after its last "/") and marks it read
        steps("open gojop://inbox/{inbox}")
        waitFor("tvContent MaterialTextView \"Weekend deal")
        // The last screen opened must be the message detail, and it must hold the linked message's
        // text.
        assertTrue(since().substringAfterLast("== ").let { it.startsWith("InboxDetailActivity") && it.contains("tvContent MaterialTextView \"Weekend deal") })
        inbox("inbox of 5551234: Weekend deal (read), Welcome aboard (unread)")
    }

    // ---------------------------------------------------------------------------------------------------------
    // J42 quests and web pages

    @Test
    fun j42_questsEventPageAndShare() {
        signIn("server pages acme")
        steps("tap \"Account\"", "tap tvQuests")
        // The quests page URL carries the user id as a query, so only the prefix is fixed.
        assertTrue(page()!!.startsWith(server.url() + "/quests/events?userId="))
        steps("follow wvContent gojop://questevent?id=e1")
        assertTrue(since().contains("== FeedDetailActivity"))
        // Following the event link opens the detail screen, whose page URL names the event id.
        assertTrue(page()!!.startsWith(server.url() + "/quests/events-detail?") && page()!!.contains("eventId=e1"))
        // A script call into the page's native bridge asks the app to share the event URL.
        steps("script wvContent JSBridge.showMessageInNative {\"action\":\"shareEventUIView\",\"shareUrl\":\"${server.url()}/quests/e1?x=1\"}")
        val out = since()
        // The shared text holds the server's short link, numbered 1 because it is the first link
        // made in this test.
        assertTrue(out, out.contains("android.intent.extra.TEXT=${server.url()}/s/1"))
        // The server's link table must map that number to the original URL with an app id
        // appended.
        assertServer("links") { it.contains("1=${server.url()}/quests/e1?x=1&appId=") }
    }

    @Test
    fun j42_webAppPageCarriesTheServersToken() {
        signIn("server pages acme")
        steps("tap \"Account\"", "tap tvQuests", "follow wvContent gojop://hydra")
        // The token is read from the server after the page opened, so the page URL must carry the
        // very token the server issued, with the country code as f.
        val token = server.command("webtoken", "US", "5551234").substringAfterLast(": ")
        assertEquals(server.url() + "/app?f=US&app_token=$token", page())
    }

    // ---------------------------------------------------------------------------------------------------------
    // J43 about and support, J44 terms

    @Test
    fun j43_aboutContactsFromServer() {
        signIn("server setting acme about {\"contentFrom\":\"customized\",\"email\":\"help@acme.example\",\"site\":\"https://acme.example\",\"phone\":[\"+15550100\"],\"enablePhone\":true}",
            "server setting acme supportSocial {\"email\":\"support@acme.example\",\"whatsapp\":\"+1 555 0199\"}")
        steps("tap \"Account\"", "tap tvAbout")
        var out = since()
        // The help text joins the configured email and phone, and the phone is shown with a space
        // after its country code; the version line is checked only by its prefix.
        assertTrue(out, out.contains("tvIfYou TextView \"If you need help, email help@acme.example or call +1 5550100.\"")
                && out.contains("tvVersion TextView \"Version 4.6.5802"))
        steps("tap \"help@acme.example\"", "tap \"+1 5550100\"", "tap \"https://acme.example\"")
        out = since()
        assertTrue(out, out.contains("outside: android.intent.action.VIEW mailto:help@acme.example")
                && out.contains("outside: android.intent.action.VIEW tel:+15550100")
                && out.contains("outside: android.intent.action.VIEW https://acme.example"))
        // Support: an e-mail to the fleet's support address with the user's own fields and the app's token, or WhatsApp;
        // a fleet with no quests shows no quest rows
        steps("back", "tap tvSupport", "tap btnEmail")
        out = since()
        // The support mail goes to the support address, not the about one, and fills in the user's
        // name; it carries a payment token that is not a URL.
        assertTrue(out, !out.contains("tvQuests") && out.contains("SENDTO mailto:support@acme.example")
                && out.contains("Name: Ann Lee") && !out.contains("unnamed.")
                && out.contains("Payment token: ") && !out.contains("Payment token: http"))
        steps("tap tvSupport", "tap btnWhatsApp")
        assertTrue(since().contains("outside: android.intent.action.VIEW https://wa.me/15550199"))
        // a fleet with a phone and Telegram, no e-mail: the sheet offers those two only
        steps("server setting acme supportSocial {\"phone\":\"+15550123\",\"telegram\":\"acmecabs\"}", "restart", "wait 3",
            "tap \"Account\"", "tap tvSupport", "tap btnTelegram")
        out = since()
        // With only a phone and Telegram configured, only the call and Telegram buttons show, and
        // the Telegram handle becomes a web link.
        assertTrue(out, out.contains("btnCall MaterialButton \"Call us\"") && !out.contains("btnEmail") && !out.contains("btnWhatsApp")
                && out.contains("outside: android.intent.action.VIEW https://t.me/acmecabs"))
    }

    @Test
    fun j43_aboutHtmlPageOrDefaults() {
        signIn()
        steps("tap \"Account\"", "tap tvAbout", "tap \"support@example.com\"")
        val out = since()
        // With no about setting, the screen falls back to built-in contact details, and tapping
        // the address still opens a mail intent.
        assertTrue(out, out.contains("tvIfYou TextView \"If you need help, email support@example.com.\"")
                && out.contains("tvWebSite TextView \"https://www.example.com\"") && out.contains("VIEW mailto:support@example.com"))
        steps("back", "server setting acme about {\"contentFrom\":\"html\",\"htmlUrl\":\"/about/acme\"}", "tap tvAbout")
        // An html about setting swaps the text for a web view that loads the path on the server's
        // own address.
        assertEquals(server.url() + "/about/acme", page("wvAbout"))
        assertFalse(since().contains("tvIfYou"))
    }

    @Test
    fun j44_termsFromSignInAndAbout() {
        steps("server fleet acme Acme Cabs", "server setting acme termAndPolicy {\"pax\":{\"contentFrom\":\"html\",\"termOfUse\":\"<p>Acme terms</p>\",\"policy\":\"<p>Acme privacy</p>\"}}")
        console.start()
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap editPhoneWC", "tap \"Terms\"")
        var out = since()
        // The terms are set on the fleet before the app opens, so the sign-in screen's links
        // already show the fleet's own text.
        assertTrue(out, out.contains("== TermActivity") && out.contains("wvContent WebView \"Acme terms\""))
        steps("back", "tap \"Privacy Policy\"")
        out = since()
        assertTrue(out, out.contains("\"Privacy Policy\"") && out.contains("wvContent WebView \"Acme privacy\""))
    }

    // ---------------------------------------------------------------------------------------------------------
    // J45 update

    @Test
    fun j45_forcedUpdatePushed_onlyTheStore() {
        signIn()
        steps("server update acme 4.8.0 forced Security fixes")
        var out = since()
        // A forced update pushed while signed in opens the update screen at once, shows each note
        // as a bullet, and has no later button.
        assertTrue(out, out.contains("== UpdateActivity") && out.contains("tvWhatIsNew MaterialTextView \"• Security fixes\"")
                && !out.contains("btnLater"))
        steps("back", "tap btnUpdate")
        out = since()
        // Back does not leave a forced update: the screen is still in front when the store link
        // opens.
        assertTrue(out, out.contains("== UpdateActivity") && out.contains("outside: android.intent.action.VIEW market://details?id=com.gojo.customer"))
        steps("restart")
        // The forced update comes back after a restart.
        assertTrue(since().contains("== UpdateActivity"))
    }

    @Test
    fun j45_optionalUpdateAtSignIn_laterGoesHome() {
        enterCode("server update acme 4.7.0 optional Faster booking | New map")
        waitFor("== UpdateActivity")
        // Notes separated by " | " in the setup become one bullet per line.
        assertTrue(since().contains("tvWhatIsNew MaterialTextView \"• Faster booking\n• New map\""))
        steps("tap btnLater")
        waitFor("== HomeActivity")
        // Later dismisses an optional update, and sign-in carries on to the home screen.
        assertTrue(since().contains("== HomeActivity"))
    }

    @Test
    fun j45_outdatedSignInAnswered7() {
        steps("server fleet acme Acme Cabs", "server update acme 4.8.0 forced Security fixes")
        console.start()
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap editPhoneWC", "type editPhone 5551234", "tap cbTerm",
            "tap btnContinue", "tap \"Yes\"")
        // The update is set before the app starts, so the sign-in request itself leads to the
        // update screen and no code is entered.
        waitFor("== UpdateActivity")
        assertTrue(since().contains("tvWhatIsNew MaterialTextView \"• Security fixes\""))
    }
}
