/*
 * Robolectric tests that start the app cold and drive it through the string step language
 * inherited from JobSteps. In that language a step types into a view id, taps a view id or a
 * quoted label, waits, goes back, or sends a setup command to the test server. since() returns the
 * console output printed after its previous call, so assertions read dumps of screens, view texts
 * and states, while assertServer and ann check the records the server has stored. newPhone takes a
 * new number up to the code step and signUp builds on it; most other tests start from signIn,
 * which comes from the base class.
 */
package host

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.ralvalix.pegasus.BaseApplication
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import unnamed.LanguageUtils

/**
 * J04-J10, J40, J46: sign-in and sign-up, the profile, the account settings, the business traveller link, saved
 * places, emergency contacts, the referral code after sign-up and the language; from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : JobSteps() {

    /** Asserts that what the server holds of Ann Lee's account (profile, places, contacts), as JSON, comes to hold [check]. */
    private fun ann(check: (String) -> Boolean) = assertServer("profile", "5551234", check = check)

    /** A new phone (US 5559999) through the fleet and sign-in screens, up to the code step. */
    private fun newPhone(vararg setup: String) {
        // Server setup runs before console.start(), so the app finds the fleet, and any extra
        // setup passed in, from its first screen on.
        steps("server fleet acme Acme Cabs", *setup)
        console.start()
        // Continue is only tried after the terms box is ticked, and the quoted "Yes" answers the
        // dialog that Continue brings up.
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap editPhoneWC", "type editPhone 5559999", "tap cbTerm",
            "tap btnContinue", "tap \"Yes\"")
        // Waits for the code step to appear instead of using a fixed delay.
        waitForCode()
    }

    /** The new phone signed up with the code "sent by SMS", and the profile editor's first page filled in. */
    private fun signUp(vararg setup: String) {
        newPhone(*setup)
        // The server command issues a code for the new number, and {code} in the next step is
        // replaced by that code.
        steps("server code 5559999", "type edtCode {code}")
        // An unknown number ends up in the profile editor rather than on home, which is what makes
        // this path a sign-up.
        waitFor("== ProfileEditActivity")
        steps("type edtFirstName Bob", "type edtLastName Ng", "type edtMail bob@example.com", "tap actionSave")
    }

    /**
     * Opens the profile screen from the Account tab; most of the tests below start their checks
     * here.
     */
    private fun profileScreen() = steps("tap \"Account\"", "tap tvTextViewProfile")

    @Test
    fun j04_newPhoneSignsUpThroughProfileEditor() {
        // After the editor is saved the app lands on home. The Account header then shows the typed
        // names, and the server profile is flagged as edited.
        signUp()
        waitFor("== HomeActivity")
        steps("tap \"Account\"")
        assertTrue(since().contains("tvTextPersonal MaterialTextView \"Bob Ng\""))
        assertServer("profile", "5559999") { it.contains("\"editedProfile\":true") && it.contains("\"firstName\":\"Bob\"")
                && it.contains("\"email\":\"bob@example.com\"") }
    }

    @Test
    fun j04_signInChecks_emptyNumberWrongCodeResend() {
        steps("server fleet acme Acme Cabs", "server account US 5551234 Ann Lee")
        console.start()
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap editPhoneWC", "tap cbTerm", "tap btnContinue")
        // With no number typed, Continue is dumped as "(disabled)".
        assertTrue(since().contains("(disabled)"))
        steps("type editPhone 5551234", "tap btnContinue", "tap \"Yes\"")
        waitForCode()
        // This code is not the one the server issued, so it brings up the error toast and keeps
        // the code step on screen.
        steps("type edtCode 0000")
        waitFor("toast: The code is not correct.")
        // Right after a failed try, Verify is disabled while its countdown runs.
        steps("tap btnContinueVerify")
        assertTrue(since().contains("(disabled)"))
        // the countdown over, Verify asks for a new code
        val first = server.command("code", "5551234")
        // Waiting 30 seconds lets the countdown end. The code stored after the tap has to differ
        // from the one captured before it, which shows a new code was requested.
        steps("wait 30", "tap btnContinueVerify")
        assertServer("code", "5551234") { it != first }
        steps("server code 5551234", "type edtCode {code}")
        waitFor("== HomeActivity")
        assertTrue(since().contains("== HomeActivity"))
    }

    @Test
    fun j04_signInServicesRefuse() {
        // Facebook sign-in (offered once the fleet's settings are stored): its login screen can't sign in here
        signIn("server setting acme socialSetting {\"socialAccount\":true}")
        profileScreen()
        steps("tap tvLogout")
        // This bare call discards the sign-out output, so the check below sees only what the
        // social button causes.
        since()
        steps("tap btnFacebook")
        waitFor("== SignInActivity")
        assertTrue(since().contains("== SignInActivity"))
        // Firebase phone sign-in, where the fleet has its codes sent by it: the app shows why it failed
        steps("server setting acme otpMode firebase", "tap editPhoneWC", "type editPhone 5551234", "tap cbTerm",
            "tap btnContinue", "tap \"Yes\"")
        // Waits for whatever toast comes first and then checks its text.
        waitFor("toast:")
        assertTrue(since().contains("toast: Phone verification is not available"))
    }

    @Test
    fun j05_linkPhoneFromPersonalInfo() {
        signIn()
        profileScreen()
        steps("tap ctlPersonalInfo")
        // the screen enables its Verify only for an account with no phone (a social sign-up: refused here); its click
        console.find("tv_phone_verify").callOnClick()
        // The number has not been sent a code yet, so this first try fails.
        steps("type editPhone 5552222", "tap cbTerm", "tap btnContinue", "type edtCode 0000")
        waitFor("toast: The code is not correct.")
        steps("wait 0.5")
        // Only the output after the last wait step is searched, and it must contain no dialog: the
        // failure is shown as a toast alone.
        assertFalse(since().substringAfterLast("> wait").contains("-- dialog"))
        steps("server linkcode 5552222", "type edtCode {linkcode}")
        waitFor("== PersonalInfoActivity")
        // Only output after the last dump of this screen is checked, so an earlier dump of the
        // same screen cannot satisfy the assertion.
        val out = since().substringAfterLast("== PersonalInfoActivity")
        assertTrue(out, out.contains("tvPhone TextInputEditText \"555-2222\"") && out.contains("tv_phone_verify TextView \"Verified\""))
        // The profile is looked up under the new number and still holds the original first name,
        // so the link changed the phone of the same account.
        assertServer("profile", "5552222") { it.contains("\"phone\":\"5552222\"") && it.contains("\"firstName\":\"Ann\"") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as the start command decodes them
    fun j06_editProfileWithAvatar() {
        // A 40x30 PNG in a temp file is the picture that the pick step hands to the app.
        val picture = File.createTempFile("avatar", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture)
        signIn()
        profileScreen()
        steps("tap ctlPersonalInfo", "tap actionEdit", "type edtFirstName Anne", "type edtMail anne@example.com",
            "tap tvGenderValue", "tap btnFemale", "tap tvDobValue", "type datePicker 1990-03-05", "tap btnYes",
            "tap imvAvatar", "tap btnLibrary", "pick $picture", "tap actionSave")
        waitFor("toast: Profile updated")
        val out = since()
        // The date of birth is shown month first, in the same form the server stores it in below.
        assertTrue(out, out.contains("== PersonalInfoActivity") && out.contains("tvFirstName TextInputEditText \"Anne\"")
                && out.contains("tvMail EditText \"anne@example.com\"") && out.contains("tvGenderValue TextInputEditText \"Female\"")
                && out.contains("tvDobValue TextInputEditText \"03/05/1990\""))
        // The female choice is stored as gender 1, and the avatar as a path under /images/avatar/
        // on the server.
        ann { it.contains("\"firstName\":\"Anne\"") && it.contains("\"gender\":1") && it.contains("\"dob\":\"03/05/1990\"")
                && it.contains("\"avatar\":\"/images/avatar/") }
        // the picture comes back from the server's path: personal info and the account tab show it
        steps("wait 2")
        // After the wait the avatar view holds a decoded bitmap, which means the picture was
        // loaded back from the server path.
        assertTrue((console.find("imvAvatar") as ImageView).drawable is BitmapDrawable)
        // Two backs return to the Account tab, whose header shows the new first name together with
        // the unchanged last name.
        steps("back", "back", "wait 2")
        assertTrue(since().contains("tvTextPersonal MaterialTextView \"Anne Lee\""))
        assertTrue((console.find("imvAvatarProfile") as ImageView).drawable is BitmapDrawable)
    }

    @Test
    fun j06_profileChecks_emptyNameBadEmail() {
        signIn()
        profileScreen()
        steps("tap ctlPersonalInfo", "tap actionEdit", "type edtMail ann@example.com")
        val out = since()
        // Angle brackets in the dump mark a hint with no text. The birth date field appears
        // disabled before Edit and enabled after it, while Save stays enabled.
        assertTrue(out, out.contains("actionSave ActionMenuItemView \"Save\"\n") && out.contains("tvDobValue TextInputEditText <Date of birth> [disabled]")
                && out.contains("tvDobValue TextInputEditText <Date of birth>\n"))
        // Typing nothing clears the first name, and Save is then disabled.
        steps("type edtFirstName", "tap actionSave")
        assertTrue(since().contains("(disabled)"))
        // An email with no dot after the at sign is refused as well.
        steps("type edtFirstName Ann", "type edtMail ann@example", "tap actionSave")
        assertTrue(since().contains("(disabled)"))
        // Neither try reached the server: the stored profile still has no email key.
        ann { !it.contains("email") }
    }

    @Test
    fun j07_defaultTipSwitchProviderSignOutRestart() {
        signIn("server setting acme tipActive true", "server setting acme syncPaxProfile {\"enable\":true,\"autoSwitchFleet\":false}")
        // the app's fleet list, staff's two fleets
        steps("server group acme Acme Cabs", "server group indigo Indigo Rides")
        profileScreen()
        steps("tap tvDefaultTip", "type edtTipValue 1.5")
        // A tip of 1.5 leaves Save disabled, and so does 150; the value 15 is accepted and shown
        // as 15%.
        assertTrue(since().contains("btnSave MaterialButton \"Save\" [disabled]"))
        steps("type edtTipValue 150")
        var out = since()
        assertTrue(out, out.contains("btnSave MaterialButton \"Save\" [disabled]") && out.contains("== ProfileActivity\n  - AppCompatTextView \"Profile\""))
        steps("type edtTipValue 15", "tap btnSave")
        assertTrue(since().contains("tvTipValue MaterialTextView \"15%\""))
        ann { it.contains("\"tips\":15") }
        // another provider from the list: the account signs in there again
        // a fleet tapped, the list closed and shown again: nothing is picked till a new tap
        steps("tap tvProviderInfo", "tap \"Indigo Rides\"", "back", "tap tvProviderInfo", "tap actionSave")
        // Closing the list drops the earlier tap, so Save stays disabled and no switch toast
        // appears.
        assertTrue(since().let { it.contains("(disabled)") && !it.contains("Provider switched") })
        steps("tap \"Indigo Rides\"")
        out = since().substringAfterLast("> tap")
        // Splitting on imvCheck gives two parts only when exactly one check mark is shown, and
        // that mark must come right after the tapped fleet's row.
        assertTrue(out, out.split("imvCheck").size == 2 && out.contains("\"Indigo Rides\"\n  imvCheck"))
        steps("tap actionSave")
        waitFor("toast: Provider switched")
        assertTrue(since().contains("== HomeActivity"))
        // The server profile now points at the second fleet.
        ann { it.contains("\"fleetId\":\"indigo\"") }
        profileScreen()
        since()
        steps("tap tvLogout", "restart", "wait 2")
        out = since()
        // After sign-out and a restart the app opens on sign-in and not on home, and the
        // application session keeps neither the user info nor the account detail.
        assertTrue(out, out.contains("== SignInActivity") && !out.contains("== HomeActivity"))
        assertEquals(null, (console.app as BaseApplication).session.userInfo)
        assertEquals(null, (console.app as BaseApplication).session.detailAccountUser)
        // another account signs in on the device: the app's requests answer as it, not as the one signed out
        steps("server account US 5552000 Bob Ng", "tap editPhoneWC", "type editPhone 5552000", "tap cbTerm", "tap btnContinue",
            "tap \"Yes\"")
        waitForCode()
        steps("server code 5552000", "type edtCode {code}")
        waitFor("== HomeActivity")
        steps("tap \"Account\"")
        // The Account header shows the second account's name, so nothing of the signed-out account
        // is used for the new one.
        assertTrue(since().contains("tvTextPersonal MaterialTextView \"Bob Ng\""))
    }

    @Test
    fun j07_deleteAccount() {
        // {server} in the setting stands for the test server, so the delete link leads back to it.
        signIn("server setting acme socialSetting {\"showDeleteButton\":{\"androidPassenger\":true},\"deletionWeblinkPassenger\":\"{server}/account/delete\"}",
            "server vehicle acme Sedan now", "server rate acme Sedan 3 1 USD", "server place 1.3048,103.8318 Orchard Road, Singapore")
        pickupShown()
        // A destination is set here so that the check at the end can show it is gone for the next
        // passenger.
        steps("tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"")
        profileScreen()
        steps("tap tvDeleteAccount")
        // The opened link is the configured delete path with an f query parameter added.
        assertTrue(since().contains("/account/delete?f="))
        // the deletion page deletes the account while the app is in the background: the screen last in front says so, once
        steps("home", "wait 1", "server deleteaccount 5551234")
        waitFor("Your account has been deleted.")
        var out = since()
        // A split into two parts means the message appeared exactly once, even though the app was
        // in the background when the deletion happened.
        assertTrue(out, out.split("Your account has been deleted.").size == 2)
        steps("tap \"OK\"")
        out = since()
        assertTrue(out, out.contains("Your account has been deleted.") && out.contains("== SignInActivity"))
        // The server answers "no account" for the deleted number.
        ann { it.startsWith("no account") }
        // the next passenger's home has none of the booking form of the one signed out
        steps("tap \"OK\"", "server account US 5552000 Bob Ng", "tap editPhoneWC", "type editPhone 5552000", "tap cbTerm", "tap btnContinue", "tap \"Yes\"")
        waitForCode()
        steps("server code 5552000", "type edtCode {code}")
        waitFor("tv_money TextView")
        out = since()
        // The next account's home has an empty destination field and no trace of the previous
        // destination.
        assertTrue(out, out.contains("tvDestination TextView\n") && !out.contains("Orchard Road"))
    }

    @Test
    fun j08_corporateTraveller() {
        signIn("server setting acme generalSetting {\"regAsCorpTraveler\":true}", "server company C100 Globex Corp", "server vehicle acme Sedan now",
            "server rate acme Sedan 3 1 USD", "server place 1.3,103.8 Orchard Road", "server gateway acme Adyen", "server card 5551234 Ann 4111111111111111")
        profileScreen()
        steps("tap tvCorporateInfo", "type edtCompanyID NOPE", "tap actionNext")
        // An unknown company code brings up a dialog and keeps the screen open.
        assertTrue(since().contains("The corporate code is invalid."))
        steps("tap \"OK\"", "type edtCompanyID C100", "tap actionNext")
        assertTrue(since().contains("tvCompanyName MaterialTextView \"Globex Corp\""))
        steps("tap btnAction")
        assertTrue(since().contains("== ProfileActivity"))
        // The server profile now holds the company's id.
        ann { it.contains("\"_id\":\"C100\"") }
        // the traveller books on the payment sheet's Business page, with a trip code
        steps("back", "tap \"Home\"", "tap tvDestination", "type edtSearch Orchard", "tap \"Orchard Road\"", "tap \"Sedan\"", "tap llPayment",
            "tap \"Business\"", "type edt_trip_code T42", "tap btn_apply", "tap btnRequest", "tap \"OK\"", "back", "tap llPayment", "tap \"Business\"",
            "type edt_trip_code T43", "tap btn_apply", "tap \"Account\"", "tap tvTextViewProfile")
        // The request sent with the first trip code is stored as travelerType 1 with charge code
        // T42. The second code is applied after that request and is not checked.
        assertServer("bookings") { it.contains("\"travelerType\":1,\"chargeCode\":\"T42\"") }
        // reopened, the screen names the company the server keeps the traveller in
        steps("tap tvCorporateInfo")
        // The reopened screen shows the company the server keeps for the traveller.
        assertTrue(since().contains("tvCompanyName MaterialTextView \"Globex Corp\""))
        steps("tap btnAction")
        // The action on the reopened screen removes the link, and the server profile no longer has
        // corporateId.
        ann { !it.contains("corporateId") }
        // removed, the payment sheet has no Business page, and the one applied before is gone
        steps("back", "tap \"Home\"", "tap llPayment")
        // Once the link is removed the payment sheet offers no Business page and no trip code
        // field.
        assertFalse(since().let { it.contains("\"Business\"") || it.contains("edt_trip_code") })
        // signed out, the next passenger on the phone starts with an empty form: no destination, his own card, the list
        steps("back", "tap \"Account\"", "tap tvTextViewProfile", "tap tvLogout", "server account US 5552000 Bob Ng",
            "server card 5552000 Bob 5555555555554444", "tap editPhoneWC", "type editPhone 5552000", "tap cbTerm", "tap btnContinue", "tap \"Yes\"")
        waitForCode()
        steps("server code 5552000", "type edtCode {code}")
        waitFor("tvPayment MaterialTextView \"*4444\"")
        val out = since().substringAfterLast("== HomeActivity")
        // *4444 is the end of the second account's card, so the payment shown belongs to the new
        // passenger. The destination field is also empty.
        assertTrue(out, out.contains("tvPayment MaterialTextView \"*4444\"") && out.contains("tvDestination TextView\n") && out.contains("tv_money"))
    }

    @Test
    fun j09_savedPlaces() {
        signIn("server place 1.3048,103.8318 Orchard Road, Singapore", "server place 1.2840,103.8510 Raffles Place, Singapore",
            "server place 1.3000,103.8000 Holland Village, Singapore")
        profileScreen()
        // Home and work are set through their own rows, while actionAdd creates a named place that
        // is then renamed.
        steps("tap tvYourPlace", "tap llHomeAddress", "tap edtAddress", "type edtSearch Orchard", "tap \"Orchard Road, Singapore\"",
            "tap actionSave", "tap llWorkAddress", "tap edtAddress", "type edtSearch Raffles", "tap \"Raffles Place, Singapore\"",
            "tap actionSave", "tap actionAdd", "type edtName Gym", "tap edtAddress", "type edtSearch Holland",
            "tap \"Holland Village, Singapore\"", "tap actionSave", "tap \"Gym\"", "type edtName Gym2", "tap actionSave")
        var out = since()
        assertTrue(out, out.contains("tvAddressHome AppCompatTextView \"Orchard Road, Singapore\"")
                && out.contains("tvAddressWork AppCompatTextView \"Raffles Place, Singapore\"") && out.contains("tvName MaterialTextView \"Gym2\""))
        // The server keeps home and work as typed entries and the extra place under its new name.
        ann { it.contains("\"type\":\"home\",\"name\":\"Home address\",\"address\":\"Orchard Road, Singapore\"")
                && it.contains("\"type\":\"work\"") && it.contains("\"name\":\"Gym2\",\"address\":\"Holland Village, Singapore\"") }
        steps("tap \"Gym2\"", "tap tvDeletePlace")
        out = since()
        // After the delete, the last places screen dump no longer lists the renamed place, and the
        // server drops it while keeping the others.
        assertFalse(out, out.substringAfterLast("== PlacesActivity").contains("Gym2"))
        ann { !it.contains("Gym2") && it.contains("Raffles Place") }
    }

    @Test
    fun j10_emergencyContacts() {
        signIn("server setting acme generalSetting {\"insurance\":true}")
        steps("tap \"Account\"", "tap tvEmergency", "tap actionAdd", "type edtContactName Mom", "type edtPhoneNumber 12",
            "tap actionSave")
        // A two-digit number is refused with a dialog before anything is saved.
        assertTrue(since().contains("The phone number is invalid."))
        steps("tap \"OK\"", "type edtPhoneNumber 5550001", "tap actionSave")
        assertTrue(since().contains("tvName MaterialTextView \"Mom\""))
        steps("tap \"Mom\"", "type edtContactName Mother", "tap swAlert", "tap actionSave")
        assertTrue(since().contains("tvName MaterialTextView \"Mother\""))
        // The edited contact is stored with its country and its number formatted with a dash.
        ann { it.contains("\"name\":\"Mother\",\"phone\":{\"country\":\"US\",\"number\":\"555-0001\"") }
        steps("tap \"Mother\"", "tap tvDeleteContact", "tap \"Yes\"")
        assertFalse(since().substringAfterLast("== EmergencyActivity").contains("Mother"))
        // Deleting the only contact leaves an empty contacts list on the server.
        ann { it.contains("\"contacts\":[]") }
    }

    @Test
    fun j10_addActionHidesAtFive() {
        signIn("server setting acme generalSetting {\"insurance\":true}")
        steps("tap \"Account\"", "tap tvEmergency")
        for (i in 1..5) steps("tap actionAdd", "type edtContactName Friend$i", "type edtPhoneNumber 555000$i", "tap actionSave")
        val out = since().substringAfterLast("== EmergencyActivity")
        // Once the fifth contact is saved, the add action is no longer in the dump.
        assertTrue(out, out.contains("tvName MaterialTextView \"Friend5\"") && !out.contains("actionAdd"))
    }

    @Test
    fun j40_referralCodeAfterSignUp() {
        // The referralof command gives the seeded account's referral code, which the referral step
        // after sign-up then uses.
        signUp("server setting acme referral {\"isActive\":true}", "server account US 5551234 Ann Lee", "server referralof US 5551234")
        waitFor("== ReferralActivity")
        steps("type edtReferralCode NOSUCH", "tap btnApply")
        // A code that does not exist gives a toast and keeps the referral screen open.
        assertTrue(since().contains("toast: This referral code is not valid."))
        steps("type edtReferralCode {referralof}", "tap btnApply")
        assertTrue(since().contains("== HomeActivity"))
        val code = server.command("referralof", "US", "5551234").substringAfterLast(": ")
        // The command's reply ends in ": " followed by the code. The quote is left open, so the
        // new profile's referralCode only has to start with that code.
        assertServer("profile", "5559999") { it.contains("\"referralCode\":\"$code") }
    }

    @Test
    fun j40_skipReferralCode() {
        signUp("server setting acme referral {\"isActive\":true}")
        waitFor("== ReferralActivity")
        steps("tap tvSkip")
        assertTrue(since().contains("== HomeActivity"))
        // Skipping is recorded on the new profile as referralType "skipped".
        assertServer("profile", "5559999") { it.contains("\"referralType\":\"skipped\"") }
    }

    @Test
    fun j46_languageFromSignInAndAccountMenu() {
        steps("server fleet acme Acme Cabs", "server account US 5551234 Ann Lee")
        console.start()
        steps("type edtFleetCode acme", "tap btnContinueFleet", "tap tv_language")
        // the two Chinese rows are told apart
        val rows = since()
        // Both Chinese rows carry their region in the label, so the two can be told apart.
        assertTrue(rows, rows.contains("\"中文 (中国)\"") && rows.contains("\"中文 (台灣)\""))
        steps("tap \"ไทย\"")
        assertTrue(since().contains("tv_language MaterialTextView \"ไทย\""))
        // button1 is the dialog's positive button. It is tapped by id because its label is now
        // shown in the chosen language.
        steps("tap editPhoneWC", "type editPhone 5551234", "tap cbTerm", "tap btnContinue", "tap button1")
        waitForCode()
        steps("server code 5551234", "type edtCode {code}")
        waitFor("== HomeActivity")
        // The language picked before sign-in is sent to the server with the account.
        ann { it.contains("\"language\":\"th\"") }
        steps("tap \"Account\"", "tap tv_language", "tap \"తెలుగు\"")
        assertTrue(since().contains("== HomeActivity"))
        // The choice made from the Account menu is also stored on the device and read back under
        // the app's key.
        assertEquals("te", LanguageUtils.getSelectedLanguage(console.app, "gojoluxury"))
        ann { it.contains("\"language\":\"te\"") }
    }
}
