package host

import com.mivitra.lib.ui.payment.CardEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Wallets
import unnamed.CardType

/** J33-J38: cards, adding a card, the wallet tab, top-up, the provider page and the transactions, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PayJobsTest : JobSteps() {
    /** What the server holds for Ann Lee: "cards", "balances", "transactions". */
    private fun held(what: String): Any? = Wallets.held(server, "5551234")[what]

    @Suppress("UNCHECKED_CAST")
    private fun heldCards(check: (List<Map<String, Any?>>) -> Boolean) = assertHeld({ held("cards") as List<Map<String, Any?>> }, check = check)

    @Suppress("UNCHECKED_CAST")
    private fun heldTransactions() = held("transactions") as List<Map<String, Any?>>

    private fun openAddCard() = steps("tap \"Wallet\"", "tap tvDefaultMethod", "wait 1", "tap addCard")

    private fun fillCard(number: String, expiry: String, cvv: String) =
        steps("type edtCardNumber $number", "type edtExpDate $expiry", "type edtCVV $cvv", "type edtCardHolder Ann Lee")

    @Test
    fun j33_cards_setDefaultAndDeleteSelected() {
        signIn("server wallet acme USD 10 500", "server gateway acme Adyen", "server balance 5551234 USD 7.5",
            "server card 5551234 Ann_Lee 4111111111111111", "server card 5551234 Ann_Lee 5500000000000004")
        // the payment deep link (a pop-up's button) opens the cards, the wallet with its balance; the wallet tab's way is in the J34 test
        steps("server popup US 5551234 Your cards | Cards | gojop://payment", "tap \"Cards\"", "wait 1")
        assertTrue(since().substringAfterLast("== ").let { it.startsWith("CardActivity") && it.contains("\"*1111\"") && it.contains("\"*0004\"")
            && it.contains("tvCardNumber MaterialTextView \"\$7.50\"") })
        steps("tap \"*0004\"")
        heldCards { cards -> cards.singleOrNull { it["isDefault"] == true }?.get("cardMask") == "XXXXXXXXXXXX0004" }
        steps("tap \"Wallet\"")
        heldCards { cards -> cards.none { it["isDefault"] == true } }
        steps("hold \"*1111\"", "tap actionDelete")
        val out = since()
        assertFalse(out.substringAfterLast("> tap actionDelete"), out.substringAfterLast("> tap actionDelete").contains("*1111"))
        heldCards { cards -> cards.map { it["cardMask"] } == listOf("XXXXXXXXXXXX0004") }
    }

    @Test
    fun j34_addCard_serverTokenKeepsIt() {
        signIn("server wallet acme USD 10 500", "server gateway acme Adyen email zip")
        openAddCard()
        fillCard("4111111111111111", "12/30", "123")
        assertEquals(CardType.VISA, (console.find("edtCardNumber") as CardEditText).cardType)
        steps("type edtAddress 1 Main St", "type edtCity Springfield", "type edtPostalCode 12345",
            "type autoCountry United States", "type edtEmail ann@example.com", "tap actionSave", "back")
        val out = since()
        assertTrue(out.substringAfterLast("== CardActivity").contains("\"*1111\"") && !out.contains("Could not save the email."))
        // the wallet stays the default method, on the screen and on the server (the app sent no setCardDefault)
        assertTrue(out.substringAfterLast("== CardActivity").substringAfter("\"Wallet\"").startsWith("\n  tvCardNumber MaterialTextView \"\$0.00\"\n  cbDefault MaterialRadioButton [checked]\n"))
        val card = heldCards { it.size == 1 }.single()
        assertEquals(Triple("Visa", "12/2030", false), Triple(card["cardType"], card["expiredDate"], card["isDefault"]))
        // the e-mail the form asked for is the profile's now
        assertServer("profile", "5551234") { it.contains("\"email\":\"ann@example.com\"") }
    }

    @Test
    fun j34_addCard_checksAndStripeDecline() {
        signIn("server wallet acme USD 10 500", "server gateway acme Stripe")
        // from the booking's payment sheet, with the Stripe key the cards' answer gives
        steps("wait 1", "tap llPayment", "tap \"Add new card\"")
        // a short number, a past expiry, an empty CVV: Save stays off until each is right
        fillCard("41111111", "12/30", "123")
        assertTrue(since().substringAfterLast("== AddCardActivity").contains("Save\" [disabled]"))
        steps("type edtCardNumber 4111111111111111", "type edtExpDate 01/20")
        assertTrue(since().substringAfterLast("== AddCardActivity").contains("Save\" [disabled]"))
        steps("type edtExpDate 12/30", "type edtCVV  ")
        assertTrue(since().substringAfterLast("== AddCardActivity").contains("Save\" [disabled]"))
        steps("type edtCVV 123")
        assertFalse(since().substringAfterLast("== AddCardActivity").contains("Save\" [disabled]"))
        // Stripe's path: the card setup meets the billing stand-in
        steps("tap actionSave")
        assertTrue(since().contains("toast: Your card was declined."))
        heldCards { it.isEmpty() }
    }

    @Test
    fun j35_wallet_balanceMethodCurrencyAndPushedUpdate() {
        signIn("server wallet acme USD 10 500", "server wallet acme EUR 10 400", "server gateway acme Adyen",
            "server card 5551234 Ann_Lee 4111111111111111", "server balance 5551234 EUR 7.5")
        steps("tap \"Wallet\"", "wait 1")
        var out = since().substringAfterLast("== HomeActivity")
        assertTrue(out, out.contains("tvAmount MaterialTextView \"0.00\"") && out.contains("tvDefaultMethod TextView \"Personal card\"")
            && out.contains("actionCurrency \"USD\""))
        steps("server balance 5551234 USD 25")
        out = since()
        assertTrue(out, out.contains("tvAmount MaterialTextView \"25.00\"") && out.contains("Your wallet balance has been updated"))
        steps("tap actionCurrency", "tap \"EUR (€)\"")
        out = since().substringAfterLast("== HomeActivity")
        assertTrue(out, out.contains("tvCurrencySymbol MaterialTextView \"€\"") && out.contains("tvAmount MaterialTextView \"7.50\""))
        // the notification of a balance update opens the wallet tab
        steps("tap \"Home\"", "notification \"Your wallet balance has been updated\"")
        assertTrue(since().substringAfterLast("== ").let { it.startsWith("HomeActivity") && it.contains("tvAmount MaterialTextView \"25.00\"") })
    }

    @Test
    fun j35_loyaltyWithoutTopUp_namedWalletNoTopUpAnywhere() {
        signIn("server wallet acme USD 10 500", "server loyalty acme none Acme Credits")
        steps("tap \"Wallet\"")
        val out = since().substringAfterLast("== HomeActivity")
        assertTrue(out, out.contains("tvWalletName MaterialTextView \"Acme Credits\"") && !out.contains("tvTopUp"))
        steps("tap tvTransactionHistory", "wait 1")
        assertFalse(since().substringAfterLast("== TransactionHistoryActivity").contains("btnAction"))
    }

    @Test
    fun j36_topUp_declinedThenPaid() {
        signIn("server wallet acme USD 10 500 20 50 100", "server bonus acme USD 100 10 Top up 100, get 10",
            "server gateway acme Adyen", "server ewallet acme XPay", "server card 5551234 Ann_Lee 4111111111111111")
        steps("tap \"Wallet\"", "tap tvTopUp", "wait 1", "tap \"100\"", "wait 1")
        assertTrue(since().let { it.contains("tvBonusAmount MaterialTextView \"Pay \$100.00, get \$10.00\"") && !it.contains("edtEmail") })
        // the e-wallet picked (a wallet gateway with no extra charge) shows in place of the card
        steps("tap imvCardType", "tap \"Wallet\"")
        assertTrue(since().substringAfterLast("== TopupActivity").contains("tvCardMask MaterialTextView \"XPay\""))
        steps("tap imvCardType", "tap \"*1111\"", "tap btnConfirm")
        assertTrue(since().contains("toast: The payment could not be made"))
        assertTrue(heldTransactions().isEmpty())
        Wallets.pay(server)
        steps("tap btnConfirm", "wait 1")
        assertTrue(since().substringAfterLast("== ").let { it.startsWith("HomeActivity") && it.contains("tvAmount MaterialTextView \"110.00\"") })
        assertEquals(110.0, heldBalance("USD"))
        steps("tap tvTransactionHistory")
        assertTrue(since().contains("tvAmount MaterialTextView \"+\$110.00\""))
    }

    @Test
    fun j36_topUp_limitsAndStripeDecline() {
        signIn("server wallet acme USD 10 500", "server gateway acme Stripe", "server card 5551234 Ann_Lee 4111111111111111")
        Wallets.pay(server)
        // the top-up link: the wallet tab, then the top-up once the wallet is loaded
        steps("open gojop://topup")
        waitFor("== TopupActivity")
        steps("tap imvCardType", "tap \"*1111\"", "type edtAmount 5")
        assertTrue(since().substringAfterLast("== TopupActivity").contains("btnConfirm MaterialButton \"Confirm\" [disabled]"))
        steps("type edtAmount 501")
        assertTrue(since().substringAfterLast("== TopupActivity").contains("btnConfirm MaterialButton \"Confirm\" [disabled]"))
        // a Stripe fleet's top-up is confirmed with Stripe, which the billing stand-in declines
        steps("type edtAmount 40", "tap btnConfirm")
        assertTrue(since().contains("toast: Your card was declined."))
        assertEquals(null, heldBalance("USD"))
    }

    @Test
    fun j37_providerPage_resultClosesPage() {
        signIn("server wallet acme USD 10 500 20 50 100", "server ewallet acme XPay")
        Wallets.pay(server)
        steps("tap \"Wallet\"", "tap tvTopUp", "wait 1", "tap \"50\"", "tap btnConfirm", "wait 1")
        val out = since()
        assertTrue(out, out.contains("web: POST ${server.url()}/provider/pay") && out.contains("notification: Customer | Top-up successful"))
        assertTrue(out.substringAfterLast("== ").startsWith("HomeActivity"))
        assertEquals(50.0, heldBalance("USD"))
        // a page that returns to the address the app watches for: the server answers with the paid top-up
        steps("server ewallet acme XPay http://dispatch.provider.example/return", "tap \"Wallet\"", "tap tvTopUp", "wait 1",
            "tap \"50\"", "tap btnConfirm", "wait 1")
        assertTrue(since().substringAfterLast("== ").startsWith("HomeActivity"))
        assertEquals(100.0, heldBalance("USD"))
    }

    @Test
    fun j37_providerPage_declinedAndUnreachable() {
        signIn("server wallet acme USD 10 500 20 50 100", "server ewallet acme XPay")
        steps("tap \"Wallet\"", "tap tvTopUp", "wait 1", "tap \"50\"", "tap btnConfirm", "wait 1")
        var out = since()
        assertTrue(out, out.contains("notification: Customer | The top-up failed (declined)") && out.substringAfterLast("== ").startsWith("HomeActivity"))
        assertEquals(null, heldBalance("USD"))
        // the page sends the browser to the return address the app watches for: the server answers that top-up's result
        steps("server ewallet acme XPay http://dispatch.provider.example/return", "tap \"Wallet\"", "tap tvTopUp", "wait 1",
            "tap \"50\"", "tap btnConfirm", "wait 1")
        out = since()
        assertTrue(out, out.contains("toast: The payment could not be made") && out.substringAfterLast("== ").let {
            it.startsWith("TopupActivity") && !it.contains("ProgressBar") })
        // the e-wallet's page moves to an address that can't be reached
        steps("back", "server ewallet acme XPay http://pay.xpay.invalid/checkout", "tap \"Wallet\"", "tap tvTopUp", "wait 1", "tap \"50\"", "tap btnConfirm", "wait 1")
        out = since().substringAfterLast("== ")
        assertTrue(out, out.startsWith("ThirdPartyActivity") && out.contains("tvNoTransaction TextView \"Could not open the website.\""))
    }

    @Test
    fun j38_transactions_pagedAndRefreshed() {
        // 25 balance changes of 1, 2, ... 25: the newest first, 20 a page
        signIn("server wallet acme USD 10 500", *(1..25).map { "server balance 5551234 USD ${it * (it + 1) / 2}" }.toTypedArray())
        steps("tap \"Wallet\"", "tap tvTransactionHistory", "wait 1")
        assertTrue(since().contains("tvAmount MaterialTextView \"\$25.00\""))
        // to the end of the list: the second page (the oldest five) comes
        assertTrue(swipeUntil("up", "tvAmount MaterialTextView \"\$1.00\""))
        // pulled down past its top, the list loads again from the first page
        steps("server balance 5551234 USD 400")
        assertTrue(swipeUntil("down", "tvAmount MaterialTextView \"\$75.00\""))
    }

    /** Swipes the transactions up or down (at most 6 times, as far as the screen shows) until the screen shows this. */
    private fun swipeUntil(direction: String, shown: String): Boolean = (1..6).any {
        steps("swipe rvTransactionHistory $direction")
        since().substringAfterLast("== TransactionHistoryActivity").contains(shown)
    }

    @Test
    fun j38_noTransactions_topUpFromThere() {
        signIn("server wallet acme USD 10 500")
        steps("tap \"Wallet\"", "tap tvTransactionHistory", "wait 1")
        assertTrue(since().contains("tvNoTransaction TextView \"No transactions yet.\""))
        steps("tap btnAction", "wait 1")
        assertTrue(since().substringAfterLast("== ").startsWith("TopupActivity"))
    }
}
