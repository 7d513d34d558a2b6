// Stand-in server part: promotions and points (the fleet's promo codes and rewards staff set up, the codes each passenger added or redeemed points for, checking a code against a booking).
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
 * Points: a passenger's balance ("server points"), the fleet's rewards ("server reward", each a promo code worth some
 * points), redeeming one (the balance falls, the promo is the passenger's) and the history of both.
 */
final class Promos {
    /** The return code of a promo code the fleet does not have. */
    static final int UNKNOWN_CODE = 436;

    private final StandInServer s;
    /** Promo codes by fleet id + "/" + code (upper case), as the app's Promo carries them. */
    private final Map<String, Map<String, Object>> promos = new ConcurrentHashMap<>();
    /** The codes each account (userId) added. */
    private final Map<String, List<String>> added = new ConcurrentHashMap<>();

    /** Point balances by userId. */
    private final Map<String, Long> points = new ConcurrentHashMap<>();
    /** The fleet's rewards by fleet id: code, name, description, pointsCost. */
    private final Map<String, List<Map<String, Object>>> rewards = new ConcurrentHashMap<>();
    /** Each account's point history, newest first: name, date, point, isPositive. */
    private final Map<String, List<Map<String, Object>>> history = new ConcurrentHashMap<>();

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
        s.command("points", p::givePoints);
        s.command("reward", p::reward);
        s.path("/api/points/get", p::balance);
        s.path("/api/points/check_redeem", p::rewards);
        s.path("/api/points/redeem", p::redeem);
        s.path("/api/points/history", p::pointHistory);
    }

    /** "points COUNTRY NUMBER N": the passenger earns N points. */
    private String givePoints(List<String> a) {
        Map<String, Object> account = s.accountByPhone(Map.of("country", a.get(0), "number", a.get(1)));
        String userId = String.valueOf(account.get("userId"));
        long earned = Long.parseLong(a.get(2));
        long balance = points.merge(userId, earned, Long::sum);
        record(userId, "Points earned", earned, true);
        return "points of " + a.get(0) + " " + a.get(1) + ": " + balance;
    }

    /** "reward FLEET CODE COST NAME...": a reward of the fleet, its promo code for COST points. */
    private String reward(List<String> a) {
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("code", a.get(1).toUpperCase());
        reward.put("name", String.join(" ", a.subList(3, a.size())));
        reward.put("description", String.join(" ", a.subList(3, a.size())) + " for " + a.get(2) + " points");
        reward.put("pointsCost", Long.parseLong(a.get(2)));
        rewards.computeIfAbsent(a.get(0), k -> new CopyOnWriteArrayList<>()).add(reward);
        return "reward " + a.get(1).toUpperCase() + " added to " + a.get(0);
    }

    private void record(String userId, String name, long amount, boolean positive) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", name);
        item.put("date", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        item.put("point", String.valueOf(amount));
        item.put("isPositive", positive);
        history.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(0, item);
    }

    private Object balance(Map<String, Object> rq, Map<String, Object> acc) {
        long available = points.getOrDefault(String.valueOf(acc.get("userId")), 0L);
        return Map.of("returnCode", 1, "res", Map.of("points", Map.of("available", available)));
    }

    private Object rewards(Map<String, Object> rq, Map<String, Object> acc) {
        return Map.of("returnCode", 1, "list", rewards.getOrDefault(String.valueOf(acc.get("fleetId")), List.of()));
    }

    /**
     * Redeeming a reward (_id, its code): its cost leaves the balance, its promo is added to the passenger's promos.
     * A reward not known: 436; one the balance does not cover: 437.
     */
    private Object redeem(Map<String, Object> rq, Map<String, Object> acc) {
        String userId = String.valueOf(acc.get("userId"));
        Map<String, Object> reward = null;
        for (Map<String, Object> r : rewards.getOrDefault(String.valueOf(acc.get("fleetId")), List.of())) {
            if (r.get("code").equals(String.valueOf(rq.get("_id")).toUpperCase())) reward = r;
        }
        if (reward == null) return Map.of("returnCode", UNKNOWN_CODE);
        long cost = (Long) reward.get("pointsCost");
        long balance = points.getOrDefault(userId, 0L);
        if (balance < cost) return Map.of("returnCode", 437);
        points.put(userId, balance - cost);
        record(userId, String.valueOf(reward.get("name")), cost, false);
        String fleetId = String.valueOf(acc.get("fleetId"));
        String code = String.valueOf(reward.get("code"));
        if (find(acc, code) == null) promo(List.of(fleetId, code, "0", "USD"));
        List<String> codes = added.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        if (!codes.contains(code)) codes.add(code);
        return Map.of("returnCode", 1, "response", find(acc, code), "point", balance - cost);
    }

    private Object pointHistory(Map<String, Object> rq, Map<String, Object> acc) {
        return Map.of("returnCode", 1, "res", history.getOrDefault(String.valueOf(acc.get("userId")), List.of()));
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
     * A code (promoCode) the passenger adds to their account; with a booking (pickup, or an intercity routeId) and
     * promotionCode, the check of that code against the booking. Either answers the promo, or 436 for a code the fleet does not have.
     */
    private Object check(Map<String, Object> rq, Map<String, Object> acc) {
        if (rq.get("pickup") != null || rq.get("routeId") != null) return checkForBooking(rq, acc);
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
