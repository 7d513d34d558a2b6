// Stand-in server part: a booking's trip after it is made (dispatch and the driver, the passenger's requests on it, chat, receipts, history, unpaid bookings).
package standin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What dispatch and the driver do to a passenger's booking (console steps), pushed as the events the app subscribes
 * to; the passenger's requests on a booking, answered from the shared bookings; and, once a trip ends (completed or
 * cancelled), its receipt ("ticket"), which the receipt, history and unpaid-booking screens read. A finished booking
 * leaves the shared bookings (the current ones).
 */
public final class Trips {
    /** Payment types paid outside billing (cash and the like); billing declines the others (a card), the wallet (13) pays. */
    private static final List<Integer> CASH_LIKE = List.of(1, 5, 6, 7, 8, 14, 16, 17, 20);

    private final StandInServer s;
    /** Drivers by userId, as the accept step describes them (drvInfo answers these), with "cur": their position. */
    private final Map<String, Map<String, Object>> drivers = new ConcurrentHashMap<>();
    /** Receipts of finished bookings by bookId (BookingReceipt's fields), with "userId". */
    private final Map<String, Map<String, Object>> tickets = new ConcurrentHashMap<>();
    /** Chat messages by bookId (ChatMessage's fields). */
    private final Map<String, List<Map<String, Object>>> chats = new ConcurrentHashMap<>();
    /** What a fleet charges for a cancel once a driver has accepted, by fleetId. */
    private final Map<String, Double> cancelFees = new ConcurrentHashMap<>();

    private Trips(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Trips t = new Trips(s);
        PARTS.put(s, t);
        s.command("booking", a -> t.lastBooking());
        s.command("accept", t::accept);
        s.command("arrive", a -> t.arrive(a.get(0)));
        s.command("pickup", a -> t.pickup(a.get(0)));
        s.command("drive", t::drive);
        s.command("complete", t::complete);
        s.command("nodriver", a -> t.noDriver(a.get(0)));
        s.command("drivercancel", a -> t.driverCancel(a.get(0)));
        s.command("reschedule", a -> t.reschedule(a.get(0), a.get(1)));
        s.command("driverchat", a -> t.driverChat(a.get(0), String.join(" ", a.subList(1, a.size()))));
        s.command("cancelfee", a -> {
            t.cancelFees.put(a.get(0), Double.parseDouble(a.get(1)));
            return "cancel fee of " + a.get(0) + ": " + a.get(1);
        });
        s.command("ticket", a -> t.ticketState(a.get(0)));
        s.event("ack", (rq, acc) -> Map.of("returnCode", 1));
        s.event("subscribe", (rq, acc) -> Map.of("returnCode", 1));
        s.event("unSubscribe", (rq, acc) -> Map.of("returnCode", 1));
        s.event("drvInfo", (rq, acc) -> t.drivers.getOrDefault(String.valueOf(rq.get("userId")), Map.of()));
        s.event("getTrackingDrv", (rq, acc) -> t.tracking(rq));
        s.event("getCancelAmount", (rq, acc) -> t.cancelAmount(rq, acc));
        s.event("cancel", (rq, acc) -> t.cancel(rq, acc));
        s.event("retryDispatch", (rq, acc) -> t.onOwn(rq, acc, b -> {
            b.put("status", 0);
            return Map.of("returnCode", 1);
        }));
        s.event("updateShareLocation", (rq, acc) -> t.onOwn(rq, acc, b -> {
            b.put("shareLocation", Boolean.TRUE.equals(rq.get("shareLocation")));
            return Map.of("returnCode", 200);
        }));
        s.event("sos", (rq, acc) -> t.onOwn(rq, acc, b -> {
            Map<String, Object> sos = new LinkedHashMap<>();
            sos.put("geo", rq.get("geo"));
            sos.put("time", Instant.now().toString());
            t.listIn(b, "sos").add(sos);
            return Map.of("returnCode", 1);
        }));
        s.event("editNoteBooking", (rq, acc) -> t.onOwn(rq, acc, b -> {
            b.put("note", rq.get("note"));
            return Map.of("returnCode", 1, "note", String.valueOf(rq.get("note")));
        }));
        s.event("updateDestinationPsg", (rq, acc) -> t.onOwn(rq, acc, b -> {
            Map<String, Object> place = new LinkedHashMap<>(rq);
            place.remove("bookId");
            place.remove("fleetId");
            b.put("destination", place);
            // the new route's fare, as the quote for it gave
            b.put("bookETA", Rides.etaTo(s, b, place));
            return Map.of("returnCode", 1);
        }));
        s.event("updateExtraDestinationPsg", (rq, acc) -> t.onOwn(rq, acc, b -> {
            b.put("extraDestinations", rq.get("extraDestination"));
            // the fare its quote gave for the route to the moved stop
            b.put("bookETA", Rides.etaTo(s, b, ((List<?>) rq.get("extraDestination")).get(0)));
            return Map.of("returnCode", 1);
        }));
        s.event("chat", t::chat);
        // a booking's fleet (and vehicle type, requestId): may the passenger change the destination on the way (the
        // fleet's editDestination setting); the fleet info at a place (geo) goes on to the part that answers it
        s.event("getFleetInfo", (rq, acc) -> rq.get("geo") != null ? null : Map.of("returnCode", 1,
                "editDestination", Boolean.TRUE.equals(s.fleets.getOrDefault(String.valueOf(rq.get("fleetId")), Map.of())
                        .get("editDestination")), "ft", 1.0));
        s.event("sendMailApp", (rq, acc) -> t.sendMail(rq, acc));
        s.path("/api/v3/booking/get_info", (rq, acc) -> t.bookingInfo(rq, acc));
        s.path("/api/v2/trackURL", (rq, acc) -> Map.of("returnCode", 200, "url", s.url() + "/track/"));
        s.path("/api/v3/booking/update_tip", (rq, acc) -> t.updateTip(rq, acc));
        s.path("/api/v3/emergency/send_sms", (rq, acc) -> t.onOwn(rq, acc, b -> {
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("sms", true);
            sms.put("time", Instant.now().toString());
            t.listIn(b, "sos").add(sms);
            return Map.of("returnCode", 200);
        }));
        s.path("/api/v3/logchat", (rq, acc) -> t.onOwn(rq, acc, b -> t.chats.getOrDefault(b.get("bookId"), List.of())));
        // a photo for the driver's instructions (the booking form's note): kept under a name of its own
        s.path("/api/v3/super-helper/upload", (rq, acc) -> List.of("/instructions/" + UUID.randomUUID() + ".jpg"));
        // a photo (or voice note) for the chat: kept and served at its address, as avatars are
        s.path("/api/v3/chat/upload", (rq, acc) -> {
            List<String> out = new ArrayList<>();
            for (Object file : (List<?>) rq.getOrDefault("files", List.of())) {
                String path = "/chat/" + UUID.randomUUID() + ".png";
                byte[] bytes = ((StandInServer.Upload) file).bytes;
                s.openPath(path, (q, a) -> bytes);
                out.add(s.url() + path);
            }
            return out;
        });
        s.path("/api/v3/payment/get_ticket", (rq, acc) -> t.ticket(rq, acc));
        s.path("/api/v3/rating", (rq, acc) -> t.rating(rq, acc));
        s.path("/api/rating/skip-remind", (rq, acc) -> Map.of("returnCode", 200));
        s.path("/api/v1/report/list-tickets-by-passenger-and-status", (rq, acc) -> t.history(rq, acc));
        s.path("/api/v3/payment/pay_outstanding", (rq, acc) -> t.payOutstanding(rq, acc));
    }

    private static final Map<StandInServer, Trips> PARTS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The receipt the server holds for a booking, or null (what a test reads). */
    public static Map<String, Object> ticketOf(StandInServer s, String bookId) {
        return PARTS.get(s).tickets.get(bookId);
    }

    /** The chat messages the server holds for a booking (what a test reads). */
    public static List<Map<String, Object>> chatOf(StandInServer s, String bookId) {
        return PARTS.get(s).chats.getOrDefault(bookId, List.of());
    }

    // ---------------------------------------------------------------------------------------------------------
    // the console's steps: dispatch and the driver

    /** The newest booking, for the steps that name it ({booking}). */
    private String lastBooking() {
        return s.bookings.values().stream()
                .max(Comparator.comparing(b -> String.valueOf(b.get("createdTime"))))
                .map(b -> "booking: " + b.get("bookId")).orElse("no booking");
    }

    private Map<String, Object> booking(String bookId) {
        Map<String, Object> b = s.bookings.get(bookId);
        if (b == null) throw new IllegalArgumentException("no current booking " + bookId);
        return b;
    }

    private String ticketState(String bookId) {
        Map<String, Object> t = tickets.get(bookId);
        return t == null ? "no receipt of " + bookId : "receipt of " + bookId + ": " + s.gson.toJson(t);
    }

    /**
     * accept BOOKID FIRST LAST PHONE PLATE [MAKE MODEL...]: a driver takes the booking; it is confirmed (1), or a
     * confirmed reservation (5) when it is for later.
     */
    private String accept(List<String> a) {
        Map<String, Object> b = booking(a.get(0));
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("userId", "drv-" + a.get(4).replaceAll("[^A-Za-z0-9]", ""));
        driver.put("fleetId", b.get("fleetId"));
        driver.put("firstName", a.get(1));
        driver.put("lastName", a.get(2));
        driver.put("phone", a.get(3));
        driver.put("plateNumber", a.get(4));
        // the driver's VoIP (SIP) account, for a free call
        driver.put("voipAccount", driver.get("userId"));
        if (a.size() > 5) driver.put("vehicleMakeName", a.get(5));
        if (a.size() > 6) driver.put("vehicleModelName", String.join(" ", a.subList(6, a.size())));
        drivers.put(String.valueOf(driver.get("userId")), driver);
        int status = Boolean.FALSE.equals(b.get("dispatchImmediate")) ? 5 : 1;
        b.put("status", status);
        b.put("driverUserId", driver.get("userId"));
        b.put("driverFirstName", driver.get("firstName"));
        b.put("driverLastName", driver.get("lastName"));
        b.put("driverPhone", driver.get("phone"));
        b.put("plateNumber", driver.get("plateNumber"));
        b.put("vehicleModeAndMake", String.join(" ", a.subList(Math.min(5, a.size()), a.size())));
        b.put("token", UUID.randomUUID().toString().substring(0, 8));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bookId", b.get("bookId"));
        info.put("status", status);
        info.put("drvInfo", driver);
        info.put("currencyISO", b.get("currencyISO"));
        info.put("token", b.get("token"));
        push(b, "accept", Map.of("info", info));
        return "booking " + b.get("bookId") + " accepted by " + a.get(1) + " " + a.get(2);
    }

    /** arrive BOOKID: the driver is at the pickup (6). */
    private String arrive(String bookId) {
        Map<String, Object> b = booking(bookId);
        b.put("status", 6);
        push(b, "arrive", Map.of("info", Map.of("bookId", b.get("bookId"))));
        return "booking " + bookId + ": driver arrived";
    }

    /** pickup BOOKID: the passenger is on board (2); "pickup" carries the booking id alone. */
    private String pickup(String bookId) {
        Map<String, Object> b = booking(bookId);
        b.put("status", 2);
        s.push(String.valueOf(b.get("userId")), "pickup", b.get("bookId"));
        return "booking " + bookId + ": picked up";
    }

    /** drive BOOKID LAT LNG: the booking's driver is here ("f3"; getTrackingDrv answers it too). */
    private String drive(List<String> a) {
        Map<String, Object> b = booking(a.get(0));
        Map<String, Object> driver = drivers.get(String.valueOf(b.get("driverUserId")));
        if (driver == null) return "booking " + b.get("bookId") + " has no driver";
        double lat = Double.parseDouble(a.get(1));
        double lng = Double.parseDouble(a.get(2));
        driver.put("cur", List.of(lat, lng));
        Map<String, Object> f3 = new LinkedHashMap<>();
        f3.put("userId", driver.get("userId"));
        f3.put("lat", lat);
        f3.put("lon", lng);
        s.push(String.valueOf(b.get("userId")), "f3", f3);
        return "driver of " + b.get("bookId") + " at " + lat + "," + lng;
    }

    /** nodriver BOOKID: dispatch found no driver ("noDriver"); the passenger may retry. */
    private String noDriver(String bookId) {
        Map<String, Object> b = booking(bookId);
        push(b, "noDriver", Map.of());
        return "booking " + bookId + ": no driver";
    }

    /**
     * complete BOOKID FARE: the driver ends the trip at this fare. The receipt is made: the tip (a percentage of the
     * fare) is added; a ride booked on the wallet is paid from its balance, one with the wallet as its partial method
     * (primaryPartialMethod 13) takes what the wallet holds up to the total, and the rest goes by the booking's own
     * method. A card is charged through billing, which declines, as does a wallet that falls short: the receipt is
     * then pending (unpaid) for what is left. The receipt says what was paid (totalCharged), the partial wallet's part
     * (paidByWallet), and paymentStatus "pending" (nothing paid) or "partial" (part paid, the rest pending).
     */
    private String complete(List<String> a) {
        Map<String, Object> b = booking(a.get(0));
        double fare = Double.parseDouble(a.get(1));
        Map<String, Object> ticket = receipt(b, fare, "completed");
        int type = number(b.get("paymentType")).intValue();
        double total = number(ticket.get("total")).doubleValue();
        double fromWallet = type == 13 || number(b.get("primaryPartialMethod")).intValue() == 13
                ? Wallets.payFromBalance(s, String.valueOf(b.get("userId")), String.valueOf(b.get("currencyISO")), total, type != 13) : 0;
        double rest = Math.round((total - fromWallet) * 100) / 100.0;
        boolean pending = rest > 0 && !CASH_LIKE.contains(type);
        finish(b, ticket);
        if (type != 13 && fromWallet > 0) ticket.put("paidByWallet", fromWallet);
        if (pending) {
            // billing declined the charge: the booking stays among the server's bookings as a completed one whose
            // payment is pending (what the passenger owes); it and its receipt say "partial" when the wallet paid part
            ticket.put("isPending", true);
            ticket.put("pendingAmount", rest);
            ticket.put("totalCharged", fromWallet);
            ticket.put("paymentStatus", fromWallet > 0 ? "partial" : "pending");
            b.put("status", 3);
            b.put("completedTime", ticket.get("completedTime"));
            b.put("paymentStatus", ticket.get("paymentStatus"));
            b.put("pendingAmount", rest);
            s.bookings.put(String.valueOf(b.get("bookId")), b);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ticket", ticket);
        info.put("paymentBy", 1);
        push(b, "complete", Map.of("info", info));
        return "booking " + b.get("bookId") + " completed" + (fromWallet > 0 ? ", " + fromWallet + " paid from the wallet" : "")
                + (pending ? ", the " + (type == 13 ? "wallet fell short" : "card charge was declined") : "");
    }

    /** drivercancel BOOKID: the driver cancels the booking ("cancel", canceller driver). */
    private String driverCancel(String bookId) {
        Map<String, Object> b = booking(bookId);
        Map<String, Object> ticket = receipt(b, 0, "canceled");
        ticket.put("canceller", "driver");
        finish(b, ticket);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bookId", bookId);
        info.put("canceller", "driver");
        info.put("ticketDetail", ticket);
        push(b, "cancel", Map.of("info", info));
        return "booking " + bookId + " cancelled by the driver";
    }

    /** reschedule BOOKID TIME: the call center moves a reservation to another pickup time (ISO), "updateBooking". */
    private String reschedule(String bookId, String time) {
        Map<String, Object> b = booking(bookId);
        b.put("pickUpTime", time);
        push(b, "updateBooking", Map.of("info", Map.of("bookId", bookId, "dt", Map.of("pickUpTime", time))));
        return "booking " + bookId + " moved to " + time;
    }

    /** driverchat BOOKID TEXT: the driver writes in the booking's chat ("chat"). */
    private String driverChat(String bookId, String text) {
        Map<String, Object> b = booking(bookId);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("bookId", bookId);
        message.put("id", "chat-" + UUID.randomUUID());
        message.put("isSender", false);
        message.put("message", text);
        message.put("time", String.valueOf(System.currentTimeMillis()));
        message.put("status", 3);
        chats.computeIfAbsent(bookId, k -> new ArrayList<>()).add(message);
        Map<String, Object> pushed = new LinkedHashMap<>();
        pushed.put("id", message.get("id"));
        pushed.put("body", text);
        push(b, "chat", pushed);
        return "driver of " + bookId + " wrote: " + text;
    }

    /** A booking event with its own id (the app acknowledges it; a chat message's is the message's) and the booking id. */
    private void push(Map<String, Object> b, String event, Map<String, Object> payload) {
        Map<String, Object> out = new LinkedHashMap<>(payload);
        out.putIfAbsent("id", UUID.randomUUID().toString());
        out.put("bookId", b.get("bookId"));
        s.push(String.valueOf(b.get("userId")), event, out);
    }

    // ---------------------------------------------------------------------------------------------------------
    // receipts

    /** The receipt of a booking that ends now with this fare (BookingReceipt's fields). */
    private Map<String, Object> receipt(Map<String, Object> b, double fare, String status) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("userId", b.get("userId"));
        t.put("bookId", b.get("bookId"));
        t.put("fleetId", b.get("fleetId"));
        t.put("currencyISO", b.get("currencyISO"));
        t.put("pickup", address(b.get("pickup")));
        // a parcel's or food order's destination is its first recipient's address
        List<?> recipients = (List<?>) s.asMap(b.get("deliveryInfo")).getOrDefault("recipients", List.of());
        t.put("destination", address(b.get("destination") != null || recipients.isEmpty() ? b.get("destination")
                : s.asMap(recipients.get(0)).get("address")));
        t.put("timeZoneDestination", s.asMap(b.get("pickup")).get("timezone"));
        t.put("vehicleType", b.get("vehicleTypeRequest"));
        t.put("paymentType", number(b.get("paymentType")).intValue());
        t.put("firstRqPaymentType", number(b.get("paymentType")).intValue());
        t.put("driverName", (b.get("driverFirstName") == null ? "" : b.get("driverFirstName") + " "
                + b.get("driverLastName")).trim());
        t.put("driverFirstName", b.get("driverFirstName"));
        t.put("driverLastName", b.get("driverLastName"));
        t.put("plateNumber", b.get("plateNumber"));
        t.put("completedTime", Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
        t.put("pickupTime", b.get("pickUpTime"));
        double tipPercent = number(b.get("tip")).doubleValue();
        double tip = Math.round(fare * tipPercent) / 100.0;
        t.put("fare", fare);
        t.put("subTotal", fare);
        t.put("tipActive", tipPercent > 0);
        t.put("tip", tip);
        t.put("total", fare + tip);
        t.put("totalCharged", fare + tip);
        // a finished trip's status is how it was paid; a cancelled one's is "canceled"
        t.put("transactionStatus", status.equals("canceled") ? status : method(number(b.get("paymentType")).intValue()));
        t.put("paidBy", "passenger");
        // a business traveller's fare is hidden when the fleet hides those fares
        t.put("hideFare", number(b.get("travelerType")).intValue() == 1 && Boolean.TRUE.equals(s.asMap(s.fleets.getOrDefault(
                String.valueOf(b.get("fleetId")), Map.of()).get("generalSetting")).get("hideFareOnPaxAppForAllCorporateBookings")));
        // a parcel's or food order's receipt (the trip-done screen shows an order's; a food or mart order's total)
        t.put("delivery", List.of("delivery", "food", "mart").contains(b.get("jobType")));
        t.put("carTypeService", b.get("jobType"));
        // its stops and parties (a food order's merchant and items too), and a food or mart order's items' price
        t.put("deliveryInfo", b.get("deliveryInfo"));
        if (List.of("food", "mart").contains(b.get("jobType"))) t.put("itemValue", fare(b).get("subTotal"));
        t.put("totalOrder", fare + tip);
        return t;
    }

    /** The payment method of a payment type, as a receipt names it. */
    private static String method(int paymentType) {
        switch (paymentType) {
            case 1: return "cash";
            case 16: return "cashBySender";
            case 17: return "cashByRecipient";
            case 5: return "directBilling";
            case 6: return "externalWallet";
            case 7: return "prepaid";
            case 8: return "qrCode";
            case 13: return "paxWallet";
            case 14: return "tngeWallet";
            case 20: return "vippseWallet";
            default: return "credit";
        }
    }

    /** The booking leaves the current ones; its receipt stays. */
    private void finish(Map<String, Object> b, Map<String, Object> ticket) {
        s.bookings.remove(String.valueOf(b.get("bookId")));
        tickets.put(String.valueOf(b.get("bookId")), ticket);
    }

    private Object ticket(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> t = tickets.get(String.valueOf(rq.get("bookId")));
        if (t == null || !own(t, acc)) return Map.of("returnCode", 404);
        return Map.of("returnCode", 200, "response", t);
    }

    /**
     * Rating the driver ({driver: {stars, comment}}, the vehicle's {vehicle: {stars}}, a food order's options) and a
     * tip (an amount) given after the trip: a tip on a card-paid booking goes through billing, which declines it (527),
     * on a wallet-paid one it is paid from the wallet's balance (527 when that falls short); else it is added.
     */
    private Object rating(Map<String, Object> rq, Map<String, Object> acc) {
        String bookId = String.valueOf(rq.get("bookId"));
        Map<String, Object> t = tickets.get(bookId);
        if (t == null || !own(t, acc)) return Map.of("returnCode", 404, "bookId", bookId);
        double tip = number(rq.get("tip")).doubleValue();
        int type = number(t.get("paymentType")).intValue();
        if (tip > 0 && (type == 13 ? Wallets.payFromBalance(s, String.valueOf(t.get("userId")), String.valueOf(t.get("currencyISO")), tip, false) == 0
                : !CASH_LIKE.contains(type))) {
            return Map.of("returnCode", 527, "bookId", bookId);
        }
        Map<String, Object> driver = s.asMap(rq.get("driver"));
        t.put("rating", true);
        t.put("driverRate", number(driver.get("stars")).intValue());
        t.put("ratingComment", driver.get("comment"));
        if (rq.get("vehicle") != null) t.put("vehicleRate", number(s.asMap(rq.get("vehicle")).get("stars")).intValue());
        if (rq.get("options") != null) t.put("ratingOptions", rq.get("options"));
        if (tip > 0) {
            t.put("tipAfterCompleted", tip);
            t.put("totalAfterCompleted", number(t.get("total")).doubleValue() + tip);
        }
        return Map.of("returnCode", 200, "bookId", bookId);
    }

    private Object sendMail(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> t = tickets.get(String.valueOf(rq.get("bookId")));
        if (t == null || !own(t, acc)) return Map.of("returnCode", 0);
        listIn(t, "mailedTo").add(rq.get("email"));
        return Map.of("returnCode", 200);
    }

    /**
     * The passenger's finished bookings, newest first, a page at a time (from, size): a "delivery" history's are the
     * parcels and food orders, the receipts history's (no typeBooking) the others.
     */
    private Object history(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> criteria = s.asMap(rq.get("criteria"));
        String type = String.valueOf(criteria.getOrDefault("typeBooking", ""));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> t : tickets.values()) {
            if (!own(t, acc)) continue;
            if (type.equals("intercity") || type.equals("delivery") != Boolean.TRUE.equals(t.get("delivery"))) continue;
            mine.add(t);
        }
        mine.sort(Comparator.comparing((Map<String, Object> t) -> String.valueOf(t.get("completedTime"))).reversed());
        int from = number(rq.get("from")).intValue();
        int size = rq.get("size") == null ? mine.size() : number(rq.get("size")).intValue();
        return Map.of("returnCode", 200, "response", mine.subList(Math.min(from, mine.size()), Math.min(from + size, mine.size())));
    }

    /**
     * Pays the unpaid bookings (the server's bookings whose payment is pending) by a method: cash is collected and the
     * wallet pays each from its balance; a card goes through billing, which declines it (527: the bookings stay
     * unpaid), as does a wallet that falls short of a booking (527: it stays unpaid). The answer is the result (the
     * app takes it as it takes "pay_outstanding_result", which is not pushed as well).
     */
    private Object payOutstanding(Map<String, Object> rq, Map<String, Object> acc) {
        String method = String.valueOf(rq.get("paymentMethod"));
        boolean wallet = method.equals("wallet") || method.equals("paxWallet");
        boolean card = !(method.equals("cash") || wallet);
        Map<String, Object> result = new LinkedHashMap<>();
        if (card) {
            result.put("returnCode", 527);
            return result;
        }
        result.put("returnCode", 200);
        for (Map<String, Object> b : s.bookings.values()) {
            if (!own(b, acc) || !owing(b)) continue;
            double owed = number(b.get("pendingAmount")).doubleValue();
            if (wallet && Wallets.payFromBalance(s, String.valueOf(b.get("userId")), String.valueOf(b.get("currencyISO")), owed, false) < owed) {
                result.put("returnCode", 527);
                continue;
            }
            b.put("paymentStatus", "paid");
            b.put("pendingAmount", 0.0);
            Map<String, Object> t = tickets.get(String.valueOf(b.get("bookId")));
            if (t == null) continue;
            t.put("isPending", false);
            t.put("transactionStatus", method);
            t.put("paidBy", method);
            t.put("pendingAmount", 0.0);
            t.put("paymentStatus", "paid");
            t.put("totalCharged", t.get("total"));
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------------------
    // the passenger's requests on a current booking

    interface OnBooking {
        Object answer(Map<String, Object> booking);
    }

    /** Runs the request on the account's own current booking (bookId); another's or none: returnCode 0. */
    private Object onOwn(Map<String, Object> rq, Map<String, Object> acc, OnBooking then) {
        Map<String, Object> b = s.bookings.get(String.valueOf(rq.get("bookId")));
        if (b == null || !own(b, acc)) return Map.of("returnCode", 0);
        return then.answer(b);
    }

    private static boolean own(Map<String, Object> b, Map<String, Object> acc) {
        return acc != null && String.valueOf(acc.get("userId")).equals(String.valueOf(b.get("userId")));
    }

    /** A completed booking still owed: nothing paid ("pending") or part paid ("partial"). */
    static boolean owing(Map<String, Object> b) {
        return List.of("pending", "partial").contains(String.valueOf(b.get("paymentStatus")));
    }

    private Object tracking(Map<String, Object> rq) {
        Map<String, Object> driver = drivers.get(String.valueOf(rq.get("userId")));
        if (driver == null || driver.get("cur") == null) return Map.of("returnCode", 0);
        return Map.of("returnCode", 1, "cur", driver.get("cur"));
    }

    /** The booking as the server has it now: only the account's own. */
    private Object bookingInfo(Map<String, Object> rq, Map<String, Object> acc) {
        return onOwn(rq, acc, b -> Map.of("returnCode", 1, "response", b));
    }

    /** The charge of cancelling now: the fleet's cancel fee once a driver has accepted (1, 5, 6), else none. */
    private Object cancelAmount(Map<String, Object> rq, Map<String, Object> acc) {
        return onOwn(rq, acc, b -> {
            double fee = accepted(b) ? cancelFees.getOrDefault(String.valueOf(b.get("fleetId")), 0.0) : 0.0;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("returnCode", 1);
            out.put("charge", fee > 0);
            out.put("currencyISO", b.get("currencyISO"));
            out.put("value", fee);
            return out;
        });
    }

    private static boolean accepted(Map<String, Object> b) {
        int status = number(b.get("status")).intValue();
        return status == 1 || status == 5 || status == 6;
    }

    /** The passenger cancels: the booking ends with the fee as its receipt; "cancelResult" follows. */
    private Object cancel(Map<String, Object> rq, Map<String, Object> acc) {
        return onOwn(rq, acc, b -> {
            double fee = accepted(b) ? cancelFees.getOrDefault(String.valueOf(b.get("fleetId")), 0.0) : 0.0;
            Map<String, Object> ticket = receipt(b, fee, "canceled");
            ticket.put("canceller", "passenger");
            finish(b, ticket);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("returnCode", 1);
            result.put("bookId", b.get("bookId"));
            s.push(String.valueOf(b.get("userId")), "cancelResult", result);
            return result;
        });
    }

    /** The tip (a percentage of the fare) the passenger sets on the way; the fare answered is the booking's. */
    private Object updateTip(Map<String, Object> rq, Map<String, Object> acc) {
        return onOwn(rq, acc, b -> {
            b.put("tip", number(rq.get("tip")).intValue());
            return Map.of("returnCode", 200, "response", Map.of("eta", Map.of("fare", fare(b))));
        });
    }

    private Map<String, Object> fare(Map<String, Object> b) {
        return b.get("bookETA") == null ? Map.of() : s.asMap(b.get("bookETA"));
    }

    /** A chat message the passenger sends to the booking's driver: kept, and answered as sent (3). */
    private Object chat(Map<String, Object> rq, Map<String, Object> acc) {
        return onOwn(rq, acc, b -> {
            Map<String, Object> message = new LinkedHashMap<>();
            for (String k : List.of("bookId", "id", "isSender", "message", "time")) message.put(k, rq.get(k));
            message.put("status", 3);
            chats.computeIfAbsent(String.valueOf(b.get("bookId")), k -> new ArrayList<>()).add(message);
            return message;
        });
    }

    // ---------------------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private List<Object> listIn(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<>(v == null ? List.of() : List.of(v));
            m.put(key, v);
        } else if (!(v instanceof ArrayList)) {
            v = new ArrayList<>((List<Object>) v);
            m.put(key, v);
        }
        return (List<Object>) v;
    }

    private String address(Object place) {
        return place == null ? null : (String) s.asMap(place).get("address");
    }

    private static Number number(Object v) {
        if (v instanceof Number) return (Number) v;
        if (v == null) return 0;
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
