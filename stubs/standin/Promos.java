// Stand-in server part: promotions (the fleet's promo codes staff set up, the codes each passenger added, checking a code against a booking).
package standin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Promotions. Staff set up a fleet's promo codes ("server promo"); a passenger adds a code to their account
 * (checkPromotion), finds codes by search, and checks one against a booking (checkPromotionCode, or checkPromotion with
 * the booking); the promos they added are listed (listPromos). A code the fleet does not have is refused with 436.
 */
final class Promos {
    /** The return code of a promo code the fleet does not have. */
    static final int UNKNOWN_CODE = 436;

    private final StandInServer s;
    /** Promo codes by fleet id + "/" + code (upper case), as the app's Promo carries them. */
    private final Map<String, Map<String, Object>> promos = new ConcurrentHashMap<>();
    /** The codes each account (userId) added. */
    private final Map<String, List<String>> added = new ConcurrentHashMap<>();

    private Promos(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Promos p = new Promos(s);
        s.command("promo", p::promo);
        s.event("listPromos", p::list);
        s.event("checkPromotion", p::check);
        s.event("checkPromotionCode", p::checkForBooking);
        s.path("/api/v3/promotion/search", p::search);
    }

    /** "promo FLEET CODE VALUE CURRENCY [percent] [DAYS]": a promo code of the fleet, worth VALUE, valid DAYS (30). */
    private String promo(List<String> a) {
        Map<String, Object> promo = new LinkedHashMap<>();
        promo.put("promotionCode", a.get(1).toUpperCase());
        promo.put("type", a.contains("percent") ? "Percent" : "Amount");
        promo.put("valueByCurrencies", List.of(Map.of("currencyISO", a.get(3), "value", Double.parseDouble(a.get(2)))));
        int days = a.size() > 4 && a.get(a.size() - 1).matches("\\d+") ? Integer.parseInt(a.get(a.size() - 1)) : 30;
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        promo.put("validFrom", now.toString());
        promo.put("validTo", now.plus(days, ChronoUnit.DAYS).toString());
        promo.put("termAndCondition", "One use a booking.");
        promo.put("promoCustomerType", "all");
        promos.put(a.get(0) + "/" + a.get(1).toUpperCase(), promo);
        return "promo " + a.get(1).toUpperCase() + " added to " + a.get(0);
    }

    private Map<String, Object> find(Map<String, Object> acc, Object code) {
        return code == null ? null : promos.get(acc.get("fleetId") + "/" + String.valueOf(code).trim().toUpperCase());
    }

    /** The promos the passenger added. */
    private Object list(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String code : added.getOrDefault(String.valueOf(acc.get("userId")), List.of())) list.add(find(acc, code));
        return Map.of("returnCode", 1, "list", list);
    }

    /**
     * A code (promoCode) the passenger adds to their account; with a booking (pickup) and promotionCode, the check of
     * that code against the booking. Either answers the promo, or 436 for a code the fleet does not have.
     */
    private Object check(Map<String, Object> rq, Map<String, Object> acc) {
        if (rq.get("pickup") != null) return checkForBooking(rq, acc);
        Map<String, Object> promo = find(acc, rq.get("promoCode"));
        if (promo == null) return Map.of("returnCode", UNKNOWN_CODE);
        List<String> codes = added.computeIfAbsent(String.valueOf(acc.get("userId")), k -> new CopyOnWriteArrayList<>());
        if (!codes.contains(promo.get("promotionCode"))) codes.add(String.valueOf(promo.get("promotionCode")));
        return Map.of("returnCode", 1, "response", promo);
    }

    /** A code (promotionCode) checked against a booking: the promo, or 436. */
    private Object checkForBooking(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> promo = find(acc, rq.get("promotionCode"));
        return promo == null ? Map.of("returnCode", UNKNOWN_CODE) : Map.of("returnCode", 1, "response", promo);
    }

    /** The fleet's promos whose code starts with the text searched (code). */
    private Object search(Map<String, Object> rq, Map<String, Object> acc) {
        String text = String.valueOf(rq.get("code")).trim().toUpperCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : promos.entrySet()) {
            if (!text.isEmpty() && e.getKey().startsWith(acc.get("fleetId") + "/" + text)) found.add(e.getValue());
        }
        return found;
    }
}
