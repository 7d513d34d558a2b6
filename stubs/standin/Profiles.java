// Stand-in server part (see StandInServer): the passenger's own account: profile edits, phone link, default tip,
// language, fleet switch, business (corporate) traveller link, saved places, emergency contacts, and the referral code
// entered after sign-up; and the fleet settings staff set (console step "server setting").
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What each account keeps beside its profile: its saved places and emergency contacts (by userId); the companies that
 * take business travellers (by company id) and the phones waiting for their link code.
 */
final class Profiles {
    private final StandInServer s;
    private final Map<String, List<Map<String, Object>>> places = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> contacts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> companies = new ConcurrentHashMap<>();
    /** The code "sent by SMS" to link a phone, by userId: {phone, code}. */
    private final Map<String, Map<String, Object>> linkCodes = new ConcurrentHashMap<>();

    private Profiles(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Profiles p = new Profiles(s);
        // staff: a fleet setting, as user_info's fleetInfo carries it (PATH may be nested: generalSetting.insurance)
        s.command("setting", a -> p.setting(a.get(0), a.get(1), String.join(" ", a.subList(2, a.size()))));
        s.command("company", a -> p.company(a.get(0), String.join(" ", a.subList(1, a.size()))));
        // the account deletion page (the fleet's deletion web link) deletes the account: the app is told to sign out
        s.command("deleteaccount", a -> p.deleteAccount(a.get(0)));
        s.command("linkcode", a -> p.linkCode(a.get(0)));
        s.command("profile", a -> p.profile(a.get(0)));
        s.event("editProfile", p::editProfile);
        // the passenger moves to another fleet of the app's list (its sign-in is there from now on); 12: not active
        s.event("switchProvider", (rq, acc) -> {
            Map<String, Object> fleet = s.fleets.get(String.valueOf(rq.get("fleetId")));
            if (acc == null || fleet == null || !Boolean.TRUE.equals(fleet.get("isActive"))) {
                return Map.of("returnCode", 12);
            }
            acc.put("fleetId", fleet.get("fleetId"));
            return Map.of("returnCode", 1);
        });
        s.path("/api/v3/user/upload_document", (rq, acc) -> Map.of("returnCode", 200));
        s.path("/api/v3/profile/link_phone", p::linkPhone);
        s.path("/api/v3/profile/verify_phone", p::verifyPhone);
        s.path("/api/v3/user/update_tips", (rq, acc) -> {
            acc.put("tips", ((Number) Double.valueOf(String.valueOf(rq.get("tips")))).intValue());
            return Map.of("returnCode", 200);
        });
        s.path("/api/v3/setting/update_language", (rq, acc) -> {
            acc.put("language", rq.get("language"));
            return Map.of("returnCode", 200);
        });
        s.path("/api/v3/corporate/check_company_available", p::companyAvailable);
        s.path("/api/v3/corporate/register_traveler", p::registerTraveler);
        s.path("/api/v3/corporate/traveler", p::traveler);
        s.path("/api/v3/corporate/remove_traveler", (rq, acc) -> {
            acc.remove("corporateId");
            return Map.of("returnCode", 200);
        });
        // the screens ask for the favourites before sign-in too (the app's shortcuts): none then
        s.openPath("/api/v3/favourite/get_places",
                (rq, acc) -> Map.of("returnCode", 200, "response", acc == null ? List.of() : p.places(acc)));
        s.path("/api/v3/favourite/add_place", p::addPlace);
        s.path("/api/v3/favourite/edit_place", p::editPlace);
        s.path("/api/v3/favourite/delete_place", p::deletePlace);
        s.path("/api/v3/emergency/get_list_contact", (rq, acc) -> p.contacts(acc));
        // the same contacts, as a trip's SOS dialog lists them
        s.path("/api/v3/emergency/get_contacts", (rq, acc) -> Map.of("returnCode", 200, "response", p.contacts(acc)));
        s.path("/api/v3/emergency/add_contact", p::addContact);
        s.path("/api/v3/emergency/update_contact", p::updateContact);
        s.path("/api/v3/emergency/remove_contact", (rq, acc) -> {
            p.contacts(acc).removeIf(c -> String.valueOf(rq.get("_id")).equals(c.get("_id")));
            return Map.of("returnCode", 200);
        });
        s.path("/api/v3/referral/apply_code", p::applyReferral);
        s.path("/api/v3/skip_referral", (rq, acc) -> {
            // the referral the passenger joined, as user_info gives it back: none, skipped
            acc.put("referralHistory", Map.of("returnCode", 200, "referralType", "skipped"));
            return acc.get("referralHistory");
        });
    }

    // ---------------------------------------------------------------------------------------------------------
    // console steps

    /** Sets a fleet setting; the value is read as JSON (true, 5, {"a":1}), else taken as text. */
    private String setting(String fleetId, String path, String value) {
        Map<String, Object> node = s.fleets.get(fleetId);
        if (node == null) return "no fleet " + fleetId;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = s.asMap(next);
        }
        // {server}: the server's own address (a page it serves)
        value = value.replace("{server}", s.url());
        Object parsed;
        try {
            parsed = s.gson.fromJson(value, Object.class);
        } catch (RuntimeException e) {
            parsed = value;
        }
        node.put(keys[keys.length - 1], parsed == null ? value : parsed);
        return "fleet " + fleetId + " " + path + " = " + value;
    }

    /** The deletion page's work: the account is gone, and its connections are kicked out ("doAnything"). */
    private String deleteAccount(String number) {
        for (Map<String, Object> account : s.accounts.values()) {
            if (String.valueOf(s.asMap(account.get("phoneFormat")).get("number")).equals(number)) {
                String userId = String.valueOf(account.get("userId"));
                s.accounts.remove(userId);
                Map<String, Object> kick = new LinkedHashMap<>();
                kick.put("action", "kickOut");
                kick.put("code", "deleted");
                kick.put("deletedBy", "passenger");
                kick.put("msg", "Your account has been deleted.");
                s.push(userId, "doAnything", kick);
                return "account " + userId + " deleted";
            }
        }
        return "no account for " + number;
    }

    /** A company whose business accounts take travellers. */
    private String company(String id, String name) {
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("_id", id);
        company.put("companyId", id);
        company.put("name", name);
        companies.put(id, company);
        return "company " + id + " added";
    }

    /** The code last "sent by SMS" to link a phone to an account, by the phone's number. */
    private String linkCode(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        for (Map<String, Object> sent : linkCodes.values()) {
            if (String.valueOf(s.asMap(sent.get("phone")).get("number")).endsWith(digits)) {
                return "code for " + number + ": " + sent.get("code");
            }
        }
        return "no code was sent to " + number;
    }

    /** What the server holds of an account (found by its phone number): its profile, places and contacts. */
    private String profile(String number) {
        for (Map<String, Object> account : s.accounts.values()) {
            if (String.valueOf(s.asMap(account.get("phoneFormat")).get("number")).equals(number)) {
                Map<String, Object> out = new LinkedHashMap<>(account);
                out.remove("ime");
                out.put("places", places(account));
                out.put("contacts", contacts(account));
                return s.gson.toJson(out);
            }
        }
        return "no account for " + number;
    }

    // ---------------------------------------------------------------------------------------------------------
    // profile

    /** "editProfile": the names, e-mail, gender, date of birth, IC number and avatar (a Base64 picture) the screen sent. */
    private Object editProfile(Map<String, Object> rq, Map<String, Object> acc) {
        if (acc == null) return Map.of("returnCode", 3);
        for (String key : new String[] {"firstName", "lastName", "email"}) {
            if (rq.containsKey(key)) acc.put(key, rq.get(key));
        }
        Map<String, Object> profile = s.asMap(acc.get("profile"));
        acc.put("profile", profile);
        if (rq.get("gender") instanceof Number) profile.put("gender", ((Number) rq.get("gender")).intValue());
        if (rq.get("dateOfBirth") != null) profile.put("dob", rq.get("dateOfBirth"));
        if (rq.get("nationalIcNumber") != null) profile.put("idNumber", rq.get("nationalIcNumber"));
        String avatar = rq.get("avatar") == null ? "" : String.valueOf(rq.get("avatar"));
        if (!avatar.isEmpty()) {
            acc.put("avatar", "/images/avatar/" + acc.get("userId") + "-" + avatar.trim().length() + ".jpg");
            // the picture's bytes are served at that path, to the image loaders too (they send no token)
            byte[] picture = java.util.Base64.getMimeDecoder().decode(avatar.trim());
            s.openPath(String.valueOf(acc.get("avatar")), (q, a) -> picture);
        }
        acc.put("editedProfile", true);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("returnCode", 1);
        Map<String, Object> response = new LinkedHashMap<>(acc);
        response.remove("ime");
        out.put("response", response);
        return out;
    }

    /** link_phone: a code is "sent by SMS" to the phone unless another account has it. */
    private Object linkPhone(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> phone = s.asMap(rq.get("phone"));
        if (String.valueOf(phone.get("number")).isEmpty()) return new StandInServer.Refusal(400, "invalid", "INVALID_PHONE_NUMBER");
        Map<String, Object> owner = s.accountByPhone(phone);
        if (owner != null && owner != acc) return new StandInServer.Refusal(400, "existed", "EXISTED_PHONE");
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("phone", phone);
        sent.put("code", String.format("%04d", s.random.nextInt(10000)));
        linkCodes.put(String.valueOf(acc.get("userId")), sent);
        return Map.of("phone", phone.get("number"));
    }

    /** verify_phone: the sent code links the phone to the account. */
    private Object verifyPhone(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> sent = linkCodes.get(String.valueOf(acc.get("userId")));
        if (sent == null || !String.valueOf(sent.get("code")).equals(String.valueOf(rq.get("verifyCode")))) {
            return new StandInServer.Refusal(400, "invalid", "INVALID_VERIFY_CODE");
        }
        linkCodes.remove(String.valueOf(acc.get("userId")));
        Map<String, Object> phone = s.asMap(sent.get("phone"));
        acc.put("phone", phone.get("number"));
        acc.put("phoneFormat", StandInServer.phoneFormat(phone));
        return Map.of("phone", phone.get("number"));
    }

    // ---------------------------------------------------------------------------------------------------------
    // corporate

    private Object companyAvailable(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> company = companies.get(String.valueOf(rq.get("companyId")));
        if (company == null) return new StandInServer.Refusal(404, "not_found", "COMPANY_NOT_FOUND");
        return Map.of("returnCode", 200, "response", company);
    }

    /** The account becomes a traveller of the company the screen sends back. */
    private Object registerTraveler(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> company = companies.get(String.valueOf(rq.get("_id")));
        if (company == null) return new StandInServer.Refusal(404, "not_found", "COMPANY_NOT_FOUND");
        Map<String, Object> corporate = new LinkedHashMap<>();
        corporate.put("_id", company.get("_id"));
        corporate.put("name", company.get("name"));
        acc.put("corporateId", corporate);
        acc.put("corporateInfo", Map.of("status", 1));
        return traveler(rq, acc);
    }

    private Object traveler(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> corporate = s.asMap(acc.get("corporateId"));
        if (corporate.isEmpty()) return new StandInServer.Refusal(404, "not_found", "TRAVELER_NOT_FOUND");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("returnCode", 200);
        out.put("corporateInfo", acc.get("corporateInfo"));
        out.put("passengerInfo", Map.of("corporateId", corporate.get("_id"), "corporateName", corporate.get("name")));
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // saved places

    private List<Map<String, Object>> places(Map<String, Object> acc) {
        return places.computeIfAbsent(String.valueOf(acc.get("userId")), k -> new ArrayList<>());
    }

    private static Map<String, Object> place(Map<String, Object> rq, String id) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("id", id);
        place.put("type", rq.get("type"));
        place.put("name", rq.get("name"));
        place.put("address", rq.get("address"));
        place.put("geo", rq.get("geo"));
        return place;
    }

    private Object addPlace(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> place = place(rq, UUID.randomUUID().toString());
        List<Map<String, Object>> list = places(acc);
        // one home and one work place: a new one takes its place
        if (!"other".equals(rq.get("type"))) list.removeIf(p -> String.valueOf(rq.get("type")).equals(p.get("type")));
        list.add(place);
        return Map.of("returnCode", 200, "response", place);
    }

    private Object editPlace(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = places(acc);
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(rq.get("id")).equals(list.get(i).get("id"))) {
                list.set(i, place(rq, String.valueOf(rq.get("id"))));
                return Map.of("returnCode", 200, "response", list.get(i));
            }
        }
        return new StandInServer.Refusal(404, "not_found", "PLACE_NOT_FOUND");
    }

    private Object deletePlace(Map<String, Object> rq, Map<String, Object> acc) {
        boolean removed = places(acc).removeIf(p -> String.valueOf(rq.get("id")).equals(p.get("id")));
        return removed ? Map.of("returnCode", 200) : new StandInServer.Refusal(404, "not_found", "PLACE_NOT_FOUND");
    }

    // ---------------------------------------------------------------------------------------------------------
    // emergency contacts

    private List<Map<String, Object>> contacts(Map<String, Object> acc) {
        return contacts.computeIfAbsent(String.valueOf(acc.get("userId")), k -> new ArrayList<>());
    }

    /** A contact's phone: digits only, at least 6 of them, not one of the account's other contacts. */
    private Object checkContact(Map<String, Object> rq, Map<String, Object> acc, String id) {
        Map<String, Object> phone = s.asMap(rq.get("phone"));
        String number = String.valueOf(phone.get("number")).replaceAll("[^0-9]", "");
        if (number.length() < 6) return new StandInServer.Refusal(400, "invalid", "PhoneFormatInvalid");
        for (Map<String, Object> c : contacts(acc)) {
            if (!String.valueOf(c.get("_id")).equals(id)
                    && number.equals(String.valueOf(s.asMap(c.get("phone")).get("number")).replaceAll("[^0-9]", ""))) {
                return new StandInServer.Refusal(400, "exists", "PhoneAlreadyExists");
            }
        }
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("_id", id);
        contact.put("name", rq.get("name"));
        contact.put("phone", phone);
        contact.put("autoAlert", Boolean.TRUE.equals(rq.get("autoAlert")));
        return contact;
    }

    private Object addContact(Map<String, Object> rq, Map<String, Object> acc) {
        if (contacts(acc).size() >= 5) return new StandInServer.Refusal(400, "limit", "LimitExceeded");
        Object contact = checkContact(rq, acc, UUID.randomUUID().toString());
        if (contact instanceof StandInServer.Refusal) return contact;
        contacts(acc).add(s.asMap(contact));
        return contact;
    }

    private Object updateContact(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> list = contacts(acc);
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(rq.get("_id")).equals(list.get(i).get("_id"))) {
                Object contact = checkContact(rq, acc, String.valueOf(rq.get("_id")));
                if (contact instanceof StandInServer.Refusal) return contact;
                list.set(i, s.asMap(contact));
                return contact;
            }
        }
        return new StandInServer.Refusal(404, "not_found", "ContactNotFound");
    }

    // ---------------------------------------------------------------------------------------------------------
    // referral code entered after sign-up

    /** A code is another account's referral code. */
    private Object applyReferral(Map<String, Object> rq, Map<String, Object> acc) {
        String code = String.valueOf(rq.get("code")).trim();
        for (Map<String, Object> referer : s.accounts.values()) {
            if (referer != acc && code.equalsIgnoreCase(referralCode(referer))) {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("returnCode", 200);
                out.put("referralType", "passenger");
                out.put("referralCode", code);
                out.put("refererId", referer.get("userId"));
                out.put("date", java.time.Instant.now().toString());
                // the referral the passenger joined, as user_info gives it back
                acc.put("referralHistory", out);
                return out;
            }
        }
        return new StandInServer.Refusal(400, "invalid", "INVALID_REFERRAL_CODE");
    }

    /** An account's referral code: the one it chose, else the first 6 letters of its id, upper case. */
    static String referralCode(Map<String, Object> account) {
        Object chosen = account.get("referralCode");
        if (chosen != null) return String.valueOf(chosen);
        return String.valueOf(account.get("userId")).replace("-", "").substring(0, 6).toUpperCase();
    }
}
