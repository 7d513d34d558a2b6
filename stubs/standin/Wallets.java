// Stand-in server part for payments: the fleet's payment settings, each passenger's cards, wallet balances and transactions; its billing answers declined unless a test's own call (pay) lets it pay.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the app reads from the fleet's info (currencies, the wallet setting "paxCreditWallet", the payment methods
 * "paymentClearanceHouses") goes into the fleet; what only the payment calls answer (top-up limits, preset amounts,
 * bonuses, the Stripe key, the e-wallet pages) stays here by fleet. Per passenger: the saved cards (the default
 * one first), the wallet balance in each currency, the transactions (newest first), and the top-ups waiting on a
 * provider page.
 */
public final class Wallets {
    private static final Map<StandInServer, Wallets> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    private final StandInServer s;
    /** By fleet: per currency {min, max, presets, bonuses}, "stripeKey", and per e-wallet gateway its page's address. */
    private final Map<String, Map<String, Object>> settings = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> cards = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Double>> balances = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> transactions = new ConcurrentHashMap<>();
    /** Top-ups sent to a provider page, by transaction id: userId, amount, currency, gateway. */
    private final Map<String, Map<String, Object>> pending = new ConcurrentHashMap<>();
    /** Billing pays (card charges, provider pages) only once a test has called pay(). */
    private volatile boolean pays;

    private Wallets(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Wallets w = new Wallets(s);
        PARTS.put(s, w);
        s.command("wallet", w::wallet);
        s.command("loyalty", w::loyalty);
        s.command("bonus", w::bonus);
        s.command("gateway", w::gateway);
        s.command("ewallet", w::ewallet);
        s.command("card", w::card);
        s.command("balance", w::balance);
        s.path("/api/v3/get_list_card", (rq, acc) -> w.listCards(acc));
        s.event("setCardDefault", (rq, acc) -> w.setDefault(rq, acc));
        s.event("deleteListCreditToken", (rq, acc) -> w.deleteCards(rq, acc));
        s.event("createCreditToken", (rq, acc) -> w.createCard(rq, acc));
        s.path("/api/v3/payment/get_client_secret", (rq, acc) -> w.clientSecret(rq, acc));
        s.path("/api/v3/get_pax_wallet", (rq, acc) -> w.walletInfo(rq, acc));
        s.path("/api/setting/default_value_topup", (rq, acc) -> w.presets(acc));
        s.path("/api/v3/check_bonus_top_up", (rq, acc) -> w.checkBonus(rq, acc));
        s.path("/api/v3/topup_pax_wallet", (rq, acc) -> w.topUpByCard(rq, acc));
        s.path("/api/v3/topup_by_wallet", (rq, acc) -> w.topUpByWallet(rq, acc));
        s.openPath("/provider/pay", (rq, acc) -> w.providerPage(rq));
        s.path("/api/v1/report/pax-transaction-history", (rq, acc) -> w.history(rq, acc));
    }

    /** A test's own call: from now on billing pays (card charges and provider pages are paid, not declined). */
    public static void pay(StandInServer server) {
        PARTS.get(server).pays = true;
    }

    /**
     * A payment from the passenger's wallet in a currency: the whole amount, or (part) what the balance holds up to it.
     * It leaves the balance as a transaction, and the app is told ("updatedBalance"), as a staff change is. What it
     * took: none when the balance falls short of a whole payment.
     */
    static double payFromBalance(StandInServer server, String userId, String iso, double amount, boolean part) {
        Wallets w = PARTS.get(server);
        double held = w.balancesOf(userId).getOrDefault(iso, 0.0);
        double taken = Math.min(held, amount);
        if (taken <= 0 || !part && taken < amount) return 0;
        w.balancesOf(userId).put(iso, Math.round((held - taken) * 100) / 100.0);
        w.transaction(userId, "payment", -taken, iso);
        server.push(userId, "updatedBalance", Map.of("id", id()));
        return taken;
    }

    /** What the server holds for a passenger (by phone number): "cards", "balances" and "transactions". */
    public static Map<String, Object> held(StandInServer server, String phone) {
        Wallets w = PARTS.get(server);
        String userId = w.userId(phone);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("cards", w.cardsOf(userId));
        out.put("balances", w.balancesOf(userId));
        out.put("transactions", w.transactionsOf(userId));
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // server steps

    /** wallet FLEET ISO MIN MAX [PRESET...]: the fleet's wallet in this currency, its top-up limits and presets. */
    private String wallet(List<String> a) {
        Map<String, Object> fleet = fleet(a.get(0));
        String iso = a.get(1);
        addCurrency(fleet, iso);
        Map<String, Object> setting = new LinkedHashMap<>();
        setting.put("enable", true);
        setting.put("viaCredit", true);
        setting.put("viaWallet", true);
        setting.put("customizeWallet", false);
        fleet.put("paxCreditWallet", setting);
        Map<String, Object> limits = currencySettings(a.get(0), iso);
        limits.put("min", Double.parseDouble(a.get(2)));
        limits.put("max", Double.parseDouble(a.get(3)));
        List<Double> presets = new ArrayList<>();
        for (String p : a.subList(4, a.size())) presets.add(Double.parseDouble(p));
        limits.put("presets", presets);
        return "wallet of " + a.get(0) + " in " + iso + ": top-up " + a.get(2) + " to " + a.get(3);
    }

    /** The fleet (as user_info's fleetInfo carries it) has the currency ISO: its wallet's, or its fares'. */
    static void addCurrency(Map<String, Object> fleet, String iso) {
        List<Map<String, Object>> currencies = listIn(fleet, "currencies");
        if (currencies.stream().noneMatch(c -> iso.equals(c.get("iso")))) {
            Map<String, Object> currency = new LinkedHashMap<>();
            currency.put("iso", iso);
            currency.put("symbol", Currency.getInstance(iso).getSymbol(Locale.US));
            currencies.add(currency);
        }
    }

    /**
     * loyalty FLEET credit|wallet|both|none [NAME...]: what the fleet's wallet is topped up by (cards, e-wallets),
     * and the name it goes by.
     */
    private String loyalty(List<String> a) {
        @SuppressWarnings("unchecked")
        Map<String, Object> setting = (Map<String, Object>) fleet(a.get(0)).get("paxCreditWallet");
        if (setting == null) throw new IllegalArgumentException("no wallet for " + a.get(0));
        setting.put("viaCredit", a.get(1).equals("credit") || a.get(1).equals("both"));
        setting.put("viaWallet", a.get(1).equals("wallet") || a.get(1).equals("both"));
        setting.put("customizeWallet", a.size() > 2);
        if (a.size() > 2) setting.put("walletName", String.join(" ", a.subList(2, a.size())));
        return "wallet of " + a.get(0) + " topped up by " + a.get(1);
    }

    /** bonus FLEET ISO FROM BONUS TEXT...: a top-up of at least FROM earns BONUS. */
    private String bonus(List<String> a) {
        Map<String, Object> rule = new LinkedHashMap<>();
        rule.put("from", Double.parseDouble(a.get(2)));
        rule.put("bonus", Double.parseDouble(a.get(3)));
        rule.put("description", String.join(" ", a.subList(4, a.size())));
        listIn(currencySettings(a.get(0), a.get(1)), "bonuses").add(rule);
        return "bonus of " + a.get(0) + ": " + a.get(3) + " " + a.get(1) + " from " + a.get(2);
    }

    /**
     * gateway FLEET GATEWAY [email] [zip]: the fleet takes cards through this gateway (asking for the holder's e-mail,
     * the billing address); a Stripe gateway gets its publishable key.
     */
    private String gateway(List<String> a) {
        Map<String, Object> fleet = fleet(a.get(0));
        List<Map<String, Object>> methods = listIn(fleet, "paymentClearanceHouses");
        methods.removeIf(m -> "credit".equals(m.get("type")));
        Map<String, Object> credit = new LinkedHashMap<>();
        credit.put("type", "credit");
        credit.put("gateway", a.get(1));
        credit.put("isActive", true);
        credit.put("requireEmail", a.contains("email"));
        credit.put("zipCode", Map.of("enable", a.contains("zip")));
        methods.add(0, credit);
        settings(a.get(0)).put("stripeKey", "Stripe".equalsIgnoreCase(a.get(1)) ? "pk_test_" + id() : "");
        return "card gateway of " + a.get(0) + ": " + a.get(1);
    }

    /** ewallet FLEET GATEWAY [PAGE]: top-ups through this e-wallet; its page is the stand-in's own unless given. */
    private String ewallet(List<String> a) {
        Map<String, Object> method = new LinkedHashMap<>();
        method.put("type", "PaxWallet");
        method.put("gateway", a.get(1));
        method.put("isActive", true);
        method.put("paxApp", true);
        List<Map<String, Object>> methods = listIn(fleet(a.get(0)), "paymentClearanceHouses");
        methods.removeIf(m -> a.get(1).equals(m.get("gateway")));
        methods.add(method);
        settings(a.get(0)).put("page:" + a.get(1), a.size() > 2 ? a.get(2) : s.url() + "/provider/pay");
        return "e-wallet of " + a.get(0) + ": " + a.get(1);
    }

    /** card PHONE HOLDER NUMBER [MM/YYYY]: a card the passenger saved elsewhere (the web, another phone). */
    private String card(List<String> a) {
        String userId = userId(a.get(0));
        Map<String, Object> card = newCard(userId, a.get(1), a.get(2), a.size() > 3 ? a.get(3) : "12/2030", cardsOf(userId).isEmpty());
        return "card " + card.get("cardMask") + " of " + a.get(0);
    }

    /** balance PHONE ISO AMOUNT: staff set the wallet's balance; the passenger's app is told ("updatedBalance"). */
    private String balance(List<String> a) {
        String userId = userId(a.get(0));
        double amount = Double.parseDouble(a.get(2));
        double change = amount - balancesOf(userId).getOrDefault(a.get(1), 0.0);
        balancesOf(userId).put(a.get(1), amount);
        transaction(userId, "editBalance", change, a.get(1));
        s.push(userId, "updatedBalance", Map.of("id", id()));
        return "balance of " + a.get(0) + ": " + a.get(2) + " " + a.get(1);
    }

    // ---------------------------------------------------------------------------------------------------------
    // cards

    /** The saved cards with the fleet's payment methods (the wallet's with its balance) and the keys a new card needs. */
    private Object listCards(Map<String, Object> acc) {
        String fleetId = String.valueOf(acc.get("fleetId"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("returnCode", 1);
        out.put("cards", cardsOf(userId(acc)));
        List<Map<String, Object>> methods = new ArrayList<>();
        List<Map<String, Object>> listed = new ArrayList<>(listIn(fleet(fleetId), "paymentClearanceHouses"));
        // the fleet's wallet on, the passenger's wallet is one of its methods, with or without an e-wallet to top it up
        Object wallet = fleet(fleetId).get("paxCreditWallet");
        if (wallet != null && Boolean.TRUE.equals(s.asMap(wallet).get("enable")) && listed.stream().noneMatch(m -> "PaxWallet".equals(m.get("type"))))
            listed.add(Map.of("type", "PaxWallet", "isActive", true));
        for (Map<String, Object> m : listed) {
            Map<String, Object> method = new LinkedHashMap<>(m);
            // the passenger's wallet: its balance as the wallet holds it (in the fleet's first currency)
            if ("PaxWallet".equals(m.get("type"))) method.put("balance", balancesOf(userId(acc)).getOrDefault(currency(fleetId, null), 0.0));
            methods.add(method);
        }
        out.put("paymentClearanceHouses", methods);
        // the passenger's default method: its default card (listed first) when it has one
        if (cardsOf(userId(acc)).stream().anyMatch(c -> Boolean.TRUE.equals(c.get("isDefault")))) out.put("defaultPaymentMethod", "credit");
        Map<String, Object> addCard = new LinkedHashMap<>();
        addCard.put("publicKey", settings(fleetId).getOrDefault("stripeKey", ""));
        out.put("addCard", addCard);
        return out;
    }

    /** The card (cardId) becomes the default method, listed first; with no cardId (the wallet picked) none is. */
    private Object setDefault(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = cardsOf(userId(acc));
        Map<String, Object> card = list.stream().filter(c -> c.get("_id").equals(rq.get("cardId"))).findFirst().orElse(null);
        if (card == null && rq.get("cardId") != null) return Map.of("returnCode", 404);
        list.forEach(c -> c.put("isDefault", c == card));
        if (card == null) return Map.of("returnCode", 200);
        list.remove(card);
        list.add(0, card);
        return Map.of("returnCode", 200);
    }

    private Object deleteCards(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = cardsOf(userId(acc));
        List<Object> tokens = new ArrayList<>();
        for (Object c : (List<?>) rq.getOrDefault("cards", List.of())) tokens.add(s.asMap(c).get("localToken"));
        boolean wasDefault = list.stream().anyMatch(c -> tokens.contains(c.get("localToken")) && Boolean.TRUE.equals(c.get("isDefault")));
        list.removeIf(c -> tokens.contains(c.get("localToken")));
        if (wasDefault && !list.isEmpty()) list.get(0).put("isDefault", true);
        return Map.of("returnCode", 200);
    }

    /**
     * The server's own card tokens ("createCreditToken"): the card is kept and answered. A Stripe fleet's card comes
     * only with a confirmed SetupIntent ("sca", its id as token.mId), and billing confirms none, so it is declined.
     */
    private Object createCard(Map<String, Object> rq, Map<String, Object> acc) {
        String number = String.valueOf(rq.get("cardNumber")).replaceAll("[^0-9]", "");
        Map<String, Object> out = new LinkedHashMap<>();
        if ("Stripe".equalsIgnoreCase(String.valueOf(rq.get("gateway"))) && !(pays && Boolean.TRUE.equals(rq.get("sca")))) {
            out.put("returnCode", 911);
            out.put("response", Map.of("message", ""));
            return out;
        }
        if (number.length() < 12) {
            out.put("returnCode", 415);
            return out;
        }
        // the card as saved; which method is the default the app settles itself (setCardDefault)
        Map<String, Object> card = newCard(userId(acc), String.valueOf(rq.get("cardHolder")), number, String.valueOf(rq.get("expiredDate")), false);
        out.put("returnCode", 200);
        out.put("response", card);
        return out;
    }

    /** A Stripe SetupIntent's secret, for a fleet whose card gateway is Stripe. */
    private Object clientSecret(Map<String, Object> rq, Map<String, Object> acc) {
        if (String.valueOf(settings(String.valueOf(acc.get("fleetId"))).getOrDefault("stripeKey", "")).isEmpty()) {
            return Map.of("returnCode", 415);
        }
        String prefix = "setupIntent".equals(rq.get("type")) ? "seti_" : "pi_";
        return Map.of("returnCode", 200, "clientSecret", prefix + id() + "_secret_" + id());
    }

    private Map<String, Object> newCard(String userId, String holder, String number, String expiry, boolean isDefault) {
        List<Map<String, Object>> list = cardsOf(userId);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("_id", id());
        card.put("type", 0);
        card.put("cardHolder", holder);
        card.put("cardMask", "X".repeat(number.length() - 4) + number.substring(number.length() - 4));
        card.put("cardType", brand(number));
        card.put("expiredDate", expiry);
        card.put("localToken", "tok_" + id());
        card.put("isDefault", isDefault);
        list.add(card);
        return card;
    }

    /** The card's brand by its number, as the gateways tell it. */
    private static String brand(String number) {
        if (number.startsWith("4")) return "Visa";
        if (number.matches("^(5[1-5]|2[2-7]).*")) return "MasterCard";
        if (number.matches("^3[47].*")) return "AmericanExpress";
        if (number.startsWith("62")) return "UnionPay";
        return "Card";
    }

    // ---------------------------------------------------------------------------------------------------------
    // wallet and top-ups

    /** The wallet in the currency asked for (else the fleet's first): balance and the top-up limits. */
    private Object walletInfo(Map<String, Object> rq, Map<String, Object> acc) {
        String fleetId = String.valueOf(acc.get("fleetId"));
        String iso = currency(fleetId, rq.get("currencyISO"));
        if (iso == null) return Map.of("returnCode", 404);
        Map<String, Object> limits = currencySettings(fleetId, iso);
        Map<String, Object> wallet = new LinkedHashMap<>();
        wallet.put("paxWallet", value(iso, balancesOf(userId(acc)).getOrDefault(iso, 0.0)));
        wallet.put("minimumDeposit", value(iso, (Double) limits.getOrDefault("min", 0.0)));
        wallet.put("maximumDeposit", value(iso, (Double) limits.getOrDefault("max", 0.0)));
        return Map.of("returnCode", 200, "response", wallet);
    }

    /** The preset amounts: one entry per preset, in each of the fleet's currencies. */
    private Object presets(Map<String, Object> acc) {
        String fleetId = String.valueOf(acc.get("fleetId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : listIn(fleet(fleetId), "currencies")) {
            String iso = String.valueOf(c.get("iso"));
            List<?> presets = (List<?>) currencySettings(fleetId, iso).getOrDefault("presets", List.of());
            for (int i = 0; i < presets.size(); i++) {
                if (out.size() <= i) out.add(new LinkedHashMap<>(Map.of("values", new ArrayList<>())));
                listIn(out.get(i), "values").add(value(iso, (Double) presets.get(i)));
            }
        }
        return Map.of("returnCode", 200, "response", out);
    }

    private Object checkBonus(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> rule = bonusFor(String.valueOf(acc.get("fleetId")), String.valueOf(rq.get("currencyISO")),
                Double.parseDouble(String.valueOf(rq.get("amount"))));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bonus", rule == null ? 0.0 : rule.get("bonus"));
        info.put("description", rule == null ? "" : rule.get("description"));
        info.put("banner", "");
        return Map.of("returnCode", 200, "response", info);
    }

    /**
     * A top-up charged to a saved card: a Stripe fleet's is a PaymentIntent the app confirms with Stripe (113);
     * another gateway's is charged here: declined (527) unless billing pays, then the wallet rises.
     */
    private Object topUpByCard(Map<String, Object> rq, Map<String, Object> acc) {
        String userId = userId(acc);
        String fleetId = String.valueOf(acc.get("fleetId"));
        Map<String, Object> out = new LinkedHashMap<>();
        if (cardsOf(userId).stream().noneMatch(c -> c.get("localToken").equals(rq.get("token")))) {
            out.put("returnCode", 404);
            return out;
        }
        if (!String.valueOf(settings(fleetId).getOrDefault("stripeKey", "")).isEmpty()) {
            out.put("returnCode", 113);
            out.put("response", Map.of("clientSecret", "pi_" + id() + "_secret_" + id()));
            return out;
        }
        if (!pays) {
            out.put("returnCode", 527);
            return out;
        }
        String iso = currency(fleetId, rq.get("currencyISO"));
        String tx = credit(userId, fleetId, iso, Double.parseDouble(String.valueOf(rq.get("amount"))));
        out.put("returnCode", 200);
        out.put("response", Map.of("transactionId", tx));
        return out;
    }

    /**
     * A top-up through an e-wallet: the answer is a form that takes the passenger to the gateway's page. The return
     * address the page sent the browser to (url) is answered with the result of the top-up waiting on that gateway's
     * page: declined (527) unless billing pays, then the wallet rises.
     */
    private Object topUpByWallet(Map<String, Object> rq, Map<String, Object> acc) {
        String fleetId = String.valueOf(acc.get("fleetId"));
        // the app's "Razer Pay" entry is a MOLPay e-wallet's with no sub-methods: a top-up of that method
        String gateway = "Razer Pay".equals(rq.get("gateway")) ? "MOLPay" : String.valueOf(rq.get("gateway"));
        Object page = settings(fleetId).get("page:" + gateway);
        if (page == null) return Map.of("returnCode", 404);
        if (!String.valueOf(rq.getOrDefault("url", "")).isEmpty()) return returned(userId(acc), gateway);
        String tx = id();
        Map<String, Object> waiting = new LinkedHashMap<>();
        waiting.put("userId", userId(acc));
        waiting.put("fleetId", fleetId);
        waiting.put("currencyISO", currency(fleetId, rq.get("currencyISO")));
        waiting.put("amount", Double.parseDouble(String.valueOf(rq.get("amount"))));
        waiting.put("gateway", gateway);
        pending.put(tx, waiting);
        String form = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + page + "\">"
                + "<input type=\"hidden\" name=\"tx\" value=\"" + tx + "\"></form></body></html>";
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("url", form);
        response.put("type", "form");
        response.put("transactionId", tx);
        return Map.of("returnCode", 200, "response", response);
    }

    /**
     * The e-wallet's page (the stand-in for the provider): it takes the payment, declined unless billing pays, and
     * the server tells the app the result ("topupSuccessful").
     */
    private Object providerPage(Map<String, Object> rq) {
        Map<String, Object> waiting = pending.remove(String.valueOf(rq.get("tx")));
        if (waiting == null) return page("Payment", "This payment is no longer open.");
        String userId = String.valueOf(waiting.get("userId"));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", id());
        result.put("from", waiting.get("gateway"));
        if (pays) {
            String tx = credit(userId, String.valueOf(waiting.get("fleetId")), String.valueOf(waiting.get("currencyISO")),
                    (Double) waiting.get("amount"));
            result.put("status", "success");
            result.put("transactionId", tx);
        } else {
            result.put("status", "failed");
            result.put("errorMessage", "declined");
        }
        s.push(userId, "topupSuccessful", result);
        return page(String.valueOf(waiting.get("gateway")), pays ? "Paid." : "Payment declined.");
    }

    /** The result of the passenger's top-up waiting on the gateway's page, when its return address comes back. */
    private Object returned(String userId, String gateway) {
        String tx = pending.entrySet().stream().filter(e -> userId.equals(e.getValue().get("userId"))
                && gateway.equals(e.getValue().get("gateway"))).map(Map.Entry::getKey).findFirst().orElse(null);
        Map<String, Object> waiting = tx == null ? null : pending.remove(tx);
        if (waiting == null) return Map.of("returnCode", 404);
        if (!pays) return Map.of("returnCode", 527);
        String done = credit(userId, String.valueOf(waiting.get("fleetId")), String.valueOf(waiting.get("currencyISO")),
                (Double) waiting.get("amount"));
        return Map.of("returnCode", 200, "response", Map.of("transactionId", done));
    }

    /** The wallet gets the amount (and the bonus it earns); the top-up is a transaction. */
    private String credit(String userId, String fleetId, String iso, double amount) {
        Map<String, Object> rule = bonusFor(fleetId, iso, amount);
        double bonus = rule == null ? 0.0 : (Double) rule.get("bonus");
        balancesOf(userId).merge(iso, amount + bonus, Double::sum);
        return transaction(userId, "topUp", amount + bonus, iso);
    }

    private Object history(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> all = transactionsOf(userId(acc));
        int offset = Math.min(Integer.parseInt(String.valueOf(rq.getOrDefault("offset", "0"))), all.size());
        int limit = Integer.parseInt(String.valueOf(rq.getOrDefault("limit", "20")));
        return Map.of("list", new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + limit))));
    }

    private String transaction(String userId, String type, double amount, String iso) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id());
        t.put("type", type);
        t.put("amount", amount);
        t.put("currencyISO", iso);
        t.put("createdDate", java.time.OffsetDateTime.now().withNano(0).toString());
        transactionsOf(userId).add(0, t);
        return String.valueOf(t.get("id"));
    }

    private Map<String, Object> bonusFor(String fleetId, String iso, double amount) {
        Map<String, Object> best = null;
        for (Map<String, Object> rule : listIn(currencySettings(fleetId, iso), "bonuses")) {
            if (amount >= (Double) rule.get("from") && (best == null || (Double) rule.get("from") > (Double) best.get("from"))) best = rule;
        }
        return best;
    }

    /** The currency asked for if the fleet has it, else the fleet's first; null when it has none. */
    private String currency(String fleetId, Object asked) {
        List<Map<String, Object>> currencies = listIn(fleet(fleetId), "currencies");
        for (Map<String, Object> c : currencies) if (c.get("iso").equals(asked)) return String.valueOf(asked);
        return currencies.isEmpty() ? null : String.valueOf(currencies.get(0).get("iso"));
    }

    // ---------------------------------------------------------------------------------------------------------
    // state

    /** A page the provider shows (the server answers a text as HTML). */
    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    private Map<String, Object> fleet(String fleetId) {
        Map<String, Object> fleet = s.fleets.get(fleetId);
        if (fleet == null) throw new IllegalArgumentException("no fleet " + fleetId);
        return fleet;
    }

    private Map<String, Object> settings(String fleetId) {
        return settings.computeIfAbsent(fleetId, k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> currencySettings(String fleetId, String iso) {
        return (Map<String, Object>) settings(fleetId).computeIfAbsent("currency:" + iso, k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listIn(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }

    private List<Map<String, Object>> cardsOf(String userId) {
        return cards.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
    }

    private Map<String, Double> balancesOf(String userId) {
        return balances.computeIfAbsent(userId, k -> new ConcurrentHashMap<>());
    }

    private List<Map<String, Object>> transactionsOf(String userId) {
        return transactions.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
    }

    private static String userId(Map<String, Object> acc) {
        return String.valueOf(acc.get("userId"));
    }

    /** The account of a phone number (its digits). */
    private String userId(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        for (Map<String, Object> account : s.accounts.values()) {
            if (digits.equals(String.valueOf(s.asMap(account.get("phoneFormat")).get("number")))) return userId(account);
        }
        throw new IllegalArgumentException("no account for " + phone);
    }

    private static Map<String, Object> value(String iso, double value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("currencyISO", iso);
        out.put("value", value);
        return out;
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }
}
