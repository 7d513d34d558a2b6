// Stand-in server part (see StandInServer): referral (the passenger's own code, its rewards, share texts and the
// friends who joined with it), the inbox, the About content, quests pages and short links, and the app revisions
// the server asks for; with the console steps for what staff and other people do there.
package standin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What this part keeps: each account's inbox (by userId, newest first), the short links and web app tokens handed
 * out. The referral code, its being fixed and the friends who joined are on the accounts ("referralCode",
 * "referralEdited", "referralHistory"); the fleets' programmes and pages are settings on the fleets.
 */
final class Misc {
    private final StandInServer s;
    private final Map<String, List<Map<String, Object>>> inboxes = new ConcurrentHashMap<>();
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    /** The web app token last handed to each account (by userId). */
    private final Map<String, String> webTokens = new ConcurrentHashMap<>();

    private Misc(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Misc m = new Misc(s);
        // referral
        s.command("rewards", a -> m.rewards(a.get(0), a.get(1), Double.parseDouble(a.get(2))));
        s.command("referees", a -> m.referees(a.get(0), a.get(1), Integer.parseInt(a.get(2))));
        s.command("referralof", a -> {
            Map<String, Object> acc = s.accountByPhone(Map.of("country", a.get(0), "number", a.get(1)));
            if (acc == null) return "no account for " + a.get(1);
            return "referral code of " + a.get(1) + (Boolean.TRUE.equals(acc.get("referralEdited")) ? " (fixed)" : "")
                    + ": " + Profiles.referralCode(acc);
        });
        s.answerPart("/api/v3/passenger/user_info", m::referralInfo);
        s.path("/api/v3/referral/edit_code", m::editCode);
        s.path("/api/v3/referral/edited_code", (rq, acc) -> {
            acc.put("referralEdited", true);
            return Map.of("code", Profiles.referralCode(acc), "edited", true);
        });
        s.path("/api/setting/referral_social", m::referralSocial);
        s.path("/api/v1/report/app-referral-history", m::referralHistory);
        // inbox
        s.command("inbox", a -> m.sendInbox(a.get(0), a.get(1), String.join(" ", a.subList(2, a.size()))));
        s.command("inboxof", a -> m.inboxState(a.get(0), a.get(1)));
        s.command("popup", a -> m.popup(a.get(0), a.get(1), String.join(" ", a.subList(2, a.size()))));
        s.path("/api/v1/report/get-inbox-app", (rq, acc) -> Map.of("list", page(m.inbox(acc), rq)));
        s.pathPrefix("/api/v1/object/InboxContent/", (rq, acc) -> {
            Map<String, Object> message = m.message(acc, String.valueOf(rq.get("path")));
            return message != null ? message : Map.of("returnCode", 404);
        });
        s.event("readInbox", (rq, acc) -> {
            Map<String, Object> message = m.message(acc, String.valueOf(rq.get("id")));
            if (message != null) message.put("isRead", true);
            return Map.of("returnCode", message != null ? 200 : 404);
        });
        s.event("deleteListInbox", (rq, acc) -> {
            List<?> ids = rq.get("ids") instanceof List ? (List<?>) rq.get("ids") : List.of();
            m.inbox(acc).removeIf(message -> ids.contains(message.get("_id")));
            return Map.of("returnCode", 200);
        });
        // about, quests, short links
        s.path("/api/v3/about/get_content", (rq, acc) -> {
            Object about = m.fleet(acc).get("about");
            return about != null ? Map.of("returnCode", 200, "response", about) : Map.of("returnCode", 404);
        });
        s.command("pages", a -> m.pages(a.get(0)));
        s.path("/api/v3/deeplink", m::shortLink);
        s.path("/api/v3/get_pwa_token", (rq, acc) -> {
            String token = UUID.randomUUID().toString();
            m.webTokens.put(String.valueOf(acc.get("userId")), token);
            return Map.of("returnCode", 200, "token", token);
        });
        s.command("webtoken", a -> {
            Map<String, Object> acc = s.accountByPhone(Map.of("country", a.get(0), "number", a.get(1)));
            return acc == null ? "no account for " + a.get(1) : "web app token of " + a.get(1) + ": " + m.webTokens.get(String.valueOf(acc.get("userId")));
        });
        s.command("links", a -> "short links: " + m.shortLinks);
        // app revisions
        s.command("update", a -> m.update(a.get(0), a.get(1), a.get(2), String.join(" ", a.subList(3, a.size()))));
        s.event("register", m::registerOutdated);
        s.answerPart("register", m::currentRevision);
    }

    // ---------------------------------------------------------------------------------------------------------
    // referral

    /** Staff: the fleet's passenger-refers-passenger programme; both friends get AMOUNT in CURRENCY. */
    private String rewards(String fleetId, String currency, double amount) {
        Map<String, Object> fleet = s.fleets.get(fleetId);
        if (fleet == null) return "no fleet " + fleetId;
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("type", "money");
        reward.put("money", List.of(Map.of("currencyISO", currency, "value", amount)));
        Map<String, Object> programme = new LinkedHashMap<>();
        programme.put("isActive", true);
        programme.put("refererGet", reward);
        programme.put("refereeGet", reward);
        fleet.put("paxReferral", programme);
        fleet.put("referral", Map.of("paxReferPax", true));
        // the referral links and the exported QR image name the fleet's site (this server) and logo
        fleet.put("referralDomain", s.url());
        fleet.put("website", s.url());
        fleet.put("logo", "/images/" + fleetId + ".jpg");
        // a plain placeholder picture is served at that path, to the image loaders too (they send no token)
        byte[] logo = placeholder();
        s.openPath(String.valueOf(fleet.get("logo")), (rq, acc) -> logo);
        return "fleet " + fleetId + " referral rewards " + amount + " " + currency;
    }

    /** A plain picture (one colour, a JPEG). */
    private static byte[] placeholder() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Other people: COUNT new passengers sign up with this account's referral code. */
    private String referees(String country, String number, int count) {
        Map<String, Object> referer = s.accountByPhone(Map.of("country", country, "number", number));
        if (referer == null) return "no account for " + number;
        for (int i = 1; i <= count; i++) {
            String phone = String.valueOf(7000000 + s.random.nextInt(999999));
            String made = s.command("account", country, phone, "Friend", String.valueOf(i));
            Map<String, Object> referee = s.accounts.get(made.split(" ")[1]);
            Map<String, Object> joined = new LinkedHashMap<>();
            joined.put("returnCode", 200);
            joined.put("referralType", "passenger");
            joined.put("referralCode", Profiles.referralCode(referer));
            joined.put("refererId", referer.get("userId"));
            joined.put("date", now(i));
            referee.put("referralHistory", joined);
        }
        return count + " friends joined with " + Profiles.referralCode(referer);
    }

    /** user_info: the fleet's programme, and the passenger's own code and whether it is fixed. */
    private Object referralInfo(Map<String, Object> out, Map<String, Object> acc) {
        Object programme = fleet(acc).get("paxReferral");
        if (programme != null) out.put("paxReferral", programme);
        out.put("referralInfo", Map.of("code", Profiles.referralCode(acc), "edited", Boolean.TRUE.equals(acc.get("referralEdited"))));
        // the passenger's referral state: how many friends joined with the code
        out.put("referral", Map.of("returnCode", 200, "referralCount", referees(acc).size()));
        return out;
    }

    /** A new code for the passenger, unless another account has it. */
    private Object editCode(Map<String, Object> rq, Map<String, Object> acc) {
        String code = String.valueOf(rq.get("code")).trim();
        for (Map<String, Object> other : s.accounts.values()) {
            if (other != acc && code.equalsIgnoreCase(Profiles.referralCode(other))) {
                return Map.of("returnCode", 406, "code", "CodeAlreadyExists");
            }
        }
        acc.put("referralCode", code);
        acc.put("referralEdited", true);
        return Map.of("returnCode", 200, "code", "CodeUpdatedAlready");
    }

    /** The texts to share a code with: the link goes where the message says [SCHEME_LINK]. */
    private Object referralSocial(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> fleet = fleet(acc);
        String brand = String.valueOf(fleet.get("brandName"));
        Object code = rq.get("code") != null ? rq.get("code") : Profiles.referralCode(acc);
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("sendReferralsCode", "Ride with " + brand + ": sign up with my code " + code + " [SCHEME_LINK]");
        media.put("sendReferralsCodeSubject", "Join me on " + brand);
        media.put("sendReferFriends", "Ride with " + brand + ": sign up with my code " + code);
        media.put("sendReferFriendsSubject", "Join me on " + brand);
        return Map.of("socialMedia", media);
    }

    /** The friends who joined with the passenger's code, first first, a page (from, size) at a time. */
    private Object referralHistory(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> referee : referees(acc)) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", referee.get("firstName") + " " + referee.get("lastName"));
            entry.put("date", s.asMap(referee.get("referralHistory")).get("date"));
            list.add(entry);
        }
        list.sort((a, b) -> String.valueOf(a.get("date")).compareTo(String.valueOf(b.get("date"))));
        return Map.of("returnCode", 200, "list", page(list, rq));
    }

    private List<Map<String, Object>> referees(Map<String, Object> referer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> account : s.accounts.values()) {
            if (String.valueOf(referer.get("userId")).equals(s.asMap(account.get("referralHistory")).get("refererId"))) {
                out.add(account);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // inbox

    /** Staff: a message to this passenger ("SUBJECT | TEXT"); it is pushed to the app and waits unread. */
    private String sendInbox(String country, String number, String words) {
        Map<String, Object> acc = s.accountByPhone(Map.of("country", country, "number", number));
        if (acc == null) return "no account for " + number;
        String[] parts = words.split("\\|", 2);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("_id", UUID.randomUUID().toString());
        message.put("subject", parts[0].trim());
        message.put("content", parts.length > 1 ? parts[1].trim() : parts[0].trim());
        message.put("isRead", false);
        message.put("createdDate", now(0));
        inbox(acc).add(0, message);
        Map<String, Object> pushed = new LinkedHashMap<>(message);
        pushed.remove("content");
        s.push(String.valueOf(acc.get("userId")), "newInbox", pushed);
        return "inbox message to " + number + ": " + message.get("_id");
    }

    /** Staff: a pop-up on this passenger's screen ("MESSAGE | BUTTON | DEEP LINK"): its button opens the link. */
    private String popup(String country, String number, String words) {
        Map<String, Object> acc = s.accountByPhone(Map.of("country", country, "number", number));
        if (acc == null) return "no account for " + number;
        String[] parts = words.split("\\|");
        Map<String, Object> button = new LinkedHashMap<>();
        button.put("text", parts[1].trim());
        button.put("action", "deeplink");
        button.put("deeplink", parts[2].trim());
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("id", UUID.randomUUID().toString());
        popup.put("position", "center");
        popup.put("message", parts[0].trim());
        popup.put("buttons", List.of(button));
        s.push(String.valueOf(acc.get("userId")), "popup", popup);
        return "popup to " + number;
    }

    /** An account's messages, newest first. */
    private List<Map<String, Object>> inbox(Map<String, Object> acc) {
        return inboxes.computeIfAbsent(String.valueOf(acc.get("userId")), k -> new CopyOnWriteArrayList<>());
    }

    private Map<String, Object> message(Map<String, Object> acc, String id) {
        for (Map<String, Object> message : inbox(acc)) {
            if (id.equals(message.get("_id"))) return message;
        }
        return null;
    }

    /** What a passenger's inbox holds: each message's subject and whether it was read, newest first. */
    private String inboxState(String country, String number) {
        Map<String, Object> acc = s.accountByPhone(Map.of("country", country, "number", number));
        if (acc == null) return "no account for " + number;
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> message : inbox(acc)) {
            lines.add(message.get("subject") + (Boolean.TRUE.equals(message.get("isRead")) ? " (read)" : " (unread)"));
        }
        return "inbox of " + number + ": " + String.join(", ", lines);
    }

    // ---------------------------------------------------------------------------------------------------------
    // about, quests, short links

    /** Staff: the fleet's web pages under this server: its quests (/quests/) and its web app (/app). */
    private String pages(String fleetId) {
        Map<String, Object> fleet = s.fleets.get(fleetId);
        if (fleet == null) return "no fleet " + fleetId;
        fleet.put("event", Map.of("availableOnPax", true, "urlOfPax", s.url() + "/quests/"));
        fleet.put("hydra", Map.of("enable", true, "pwaUrl", s.url() + "/app"));
        return "fleet " + fleetId + " quests at " + s.url() + "/quests/, web app at " + s.url() + "/app";
    }

    /** A short link to a page the app shares. */
    private Object shortLink(Map<String, Object> rq, Map<String, Object> acc) {
        String id = Integer.toString(shortLinks.size() + 1, 36);
        shortLinks.put(id, String.valueOf(rq.get("origin_url")));
        return Map.of("returnCode", 200, "short_url", s.url() + "/s/" + id);
    }


    // ---------------------------------------------------------------------------------------------------------
    // app revisions

    /**
     * Staff: a new revision of the app (REV) in the store (PACKAGE), "forced" (older ones are no longer served:
     * signed-in apps are told at once, others at sign-in) or "optional" (offered at sign-in); WHAT'S NEW, lines
     * split at "|".
     */
    private String update(String fleetId, String rev, String kind, String whatsNew) {
        Map<String, Object> fleet = s.fleets.get(fleetId);
        if (fleet == null) return "no fleet " + fleetId;
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("packageId", "com.gojo.customer");
        List<String> lines = new ArrayList<>();
        for (String line : whatsNew.split("\\|")) if (!line.isBlank()) lines.add(line.trim());
        release.put("whatIsNew", lines);
        if (kind.equals("forced")) {
            release.put("minRevSupport", rev);
            fleet.put("forcedRelease", release);
            for (Map<String, Object> acc : s.accounts.values()) {
                if (fleetId.equals(acc.get("fleetId"))) s.push(String.valueOf(acc.get("userId")), "forceUpdate", release);
            }
        } else {
            release.put("currentRev", rev);
            fleet.put("release", release);
        }
        return "fleet " + fleetId + " " + kind + " update " + rev;
    }

    /** A sign-in from a revision the fleet no longer serves: 7, with where to update. */
    private Object registerOutdated(Map<String, Object> rq, Map<String, Object> ignored) {
        Map<String, Object> release = s.asMap(s.fleets.getOrDefault(String.valueOf(rq.get("fleetId")), Map.of()).get("forcedRelease"));
        if (release.isEmpty() || !older(String.valueOf(rq.get("rv")), String.valueOf(release.get("minRevSupport")))) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("returnCode", 7);
        out.put("info", Map.of());
        out.put("packageId", release.get("packageId"));
        out.put("whatIsNew", release.get("whatIsNew"));
        return out;
    }

    /** A sign-in's answer names the fleet's newest revision, for the app to offer. */
    private Object currentRevision(Map<String, Object> out, Map<String, Object> ignored) {
        Object fleetId = s.asMap(out.get("info")).get("fleetId");
        Map<String, Object> release = s.asMap(s.fleets.getOrDefault(String.valueOf(fleetId), Map.of()).get("release"));
        if (Integer.valueOf(1).equals(out.get("returnCode")) && !release.isEmpty()) {
            out.put("currentRev", release.get("currentRev"));
            out.put("packageId", release.get("packageId"));
            out.put("whatIsNew", release.get("whatIsNew"));
        }
        return out;
    }

    /** Whether revision a (as "4.6.5802") is older than b. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i].replaceAll("\\D", "0")) : 0;
            long q = i < y.length ? Long.parseLong(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The time, some milliseconds on, as the server writes dates. */
    private static String now(int plusMillis) {
        return Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).plusMillis(plusMillis).toString();
    }

    private Map<String, Object> fleet(Map<String, Object> acc) {
        return s.fleets.getOrDefault(String.valueOf(acc.get("fleetId")), Map.of());
    }

    /** The page of a list that a request's from and size ask for. */
    private static <T> List<T> page(List<T> list, Map<String, Object> rq) {
        int from = rq.get("from") == null ? 0 : (int) Double.parseDouble(String.valueOf(rq.get("from")));
        int size = rq.get("size") == null ? list.size() : (int) Double.parseDouble(String.valueOf(rq.get("size")));
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }
}
