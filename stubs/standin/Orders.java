// Stand-in server part: intercity routes and bookings, parcel and food orders, merchants and their menus, and the
// progress that dispatch, drivers and merchants make on them.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Intercity: the zones and routes that {@code server zone/route/schedule/price} steps add, the route search and
 * detail, and the bookings ("rq" with bookType intercity) kept in the server's bookings.
 */
final class Orders {
    private final StandInServer s;
    /** Zones by name: "lat", "lng" (what getzonebygeo finds nearest). */
    private final Map<String, double[]> zones = new ConcurrentHashMap<>();
    /** Routes by id, as the route detail answers them. */
    private final Map<String, Map<String, Object>> routes = new ConcurrentHashMap<>();

    private Orders(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Orders o = new Orders(s);
        s.command("zone", a -> {
            String[] geo = a.get(1).split(",");
            o.zones.put(a.get(0), new double[] {Double.parseDouble(geo[0]), Double.parseDouble(geo[1])});
            return "zone " + a.get(0) + " at " + a.get(1);
        });
        s.command("route", o::addRoute);
        s.command("schedule", o::addSchedule);
        s.command("price", o::addPrice);
        s.path("/api/v3/intercity/getzonebygeo", (rq, acc) -> o.zoneAt(String.valueOf(rq.get("geo"))));
        s.path("/api/v3/intercity/search-routes", (rq, acc) -> o.searchRoutes(rq));
        s.pathPrefix("/api/v3/intercity/routes/", (rq, acc) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("route", o.routes.get(String.valueOf(rq.get("path"))));
            return out;
        });
        s.event("rq", (rq, acc) -> "intercity".equals(rq.get("bookType")) ? o.bookIntercity(rq, acc) : null);
    }

    // ---------------------------------------------------------------------------------------------------------
    // intercity

    /** server route FROM TO [KM MINUTES]: a one-way route between two zones, its length and time; answers its id. */
    private String addRoute(List<String> a) {
        String id = "R" + (routes.size() + 1);
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("id", id);
        route.put("routeNumber", routes.size() + 1);
        route.put("firstLocation", zone(a.get(0)));
        route.put("secondLocation", zone(a.get(1)));
        route.put("carTypeFirstToSecond", new ArrayList<Map<String, Object>>());
        route.put("carTypeSecondToFirst", new ArrayList<Map<String, Object>>());
        if (a.size() > 3) {
            route.put("distance", Double.parseDouble(a.get(2)));
            route.put("duration", a.get(3));
        }
        routes.put(id, route);
        return "route " + a.get(0) + " - " + a.get(1) + ": " + id;
    }

    private static Map<String, Object> zone(String name) {
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("name", name);
        return zone;
    }

    /**
     * server schedule ROUTE VEHICLE [SEATS] HH:MM...: the vehicle type runs the route every day at these times
     * (SEATS: its seats, 4 unless given).
     */
    private String addSchedule(List<String> a) {
        Map<String, Object> vehicle = vehicle(a.get(0), a.get(1));
        List<String> times = new ArrayList<>(a.subList(2, a.size()));
        if (!times.isEmpty() && !times.get(0).contains(":")) {
            vehicle.put("maxPassengers", Integer.parseInt(times.get(0)));
            vehicle.put("maxPassengersStr", times.remove(0));
        }
        List<Map<String, Object>> day = new ArrayList<>();
        for (String time : times) {
            String[] hm = time.split(":");
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("hour", Integer.parseInt(hm[0]));
            t.put("minute", Integer.parseInt(hm[1]));
            day.add(t);
        }
        List<Map<String, Object>> schedules = new ArrayList<>();
        for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
            Map<String, Object> schedule = new LinkedHashMap<>();
            schedule.put("dayOfWeek", dayOfWeek);
            schedule.put("times", day);
            schedules.add(schedule);
        }
        timeAndFare(vehicle).put("schedules", schedules);
        return a.get(1) + " on " + a.get(0) + " at " + String.join(" ", times);
    }

    /** server price ROUTE VEHICLE AMOUNT [CURRENCY]: the fare of one seat (USD unless given). */
    private String addPrice(List<String> a) {
        Map<String, Object> price = new LinkedHashMap<>();
        price.put("currencyISO", a.size() > 3 ? a.get(3) : "USD");
        price.put("value", Double.parseDouble(a.get(2)));
        timeAndFare(vehicle(a.get(0), a.get(1))).put("pricePerSeat", new ArrayList<>(List.of(price)));
        return a.get(1) + " on " + a.get(0) + ": " + a.get(2) + " a seat";
    }

    /** The route's vehicle type of this name, added (4 seats, 2 bags) when new. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> vehicle(String routeId, String name) {
        Map<String, Object> route = routes.get(routeId);
        if (route == null) throw new IllegalArgumentException("no route " + routeId);
        List<Map<String, Object>> types = (List<Map<String, Object>>) route.get("carTypeFirstToSecond");
        for (Map<String, Object> type : types) if (name.equals(type.get("vehicleType"))) return type;
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("vehicleType", name);
        type.put("appDisplayName", name);
        type.put("intercity", true);
        type.put("maxPassengers", 4);
        type.put("maxPassengersStr", "4");
        type.put("maxLuggages", 2);
        Map<String, Object> timeAndFare = new LinkedHashMap<>();
        timeAndFare.put("distance", route.getOrDefault("distance", 0.0));
        timeAndFare.put("duration", route.get("duration"));
        timeAndFare.put("durationUnit", "minute");
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("timeAndFare", timeAndFare);
        type.put("routeSettings", settings);
        types.add(type);
        return type;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> timeAndFare(Map<String, Object> vehicle) {
        return (Map<String, Object>) ((Map<String, Object>) vehicle.get("routeSettings")).get("timeAndFare");
    }

    /** The zone nearest to "lat,lng" within 50 km, or none. */
    private Object zoneAt(String geo) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[] p = geo.split(",");
        if (p.length < 2) return out;
        double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim()), best = 0.5;
        for (Map.Entry<String, double[]> zone : zones.entrySet()) {
            double d = Math.hypot(zone.getValue()[0] - lat, zone.getValue()[1] - lng);
            if (d < best) {
                best = d;
                out.put("zoneName", zone.getKey());
            }
        }
        return out;
    }

    /** The routes whose departure and arrival zones hold what was typed (an empty field: any); none for two empty. */
    @SuppressWarnings("unchecked")
    private Object searchRoutes(Map<String, Object> rq) {
        String depart = String.valueOf(rq.getOrDefault("departCode", "")).trim().toLowerCase(Locale.ROOT);
        String arrive = String.valueOf(rq.getOrDefault("arriveCode", "")).trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        if (depart.isEmpty() && arrive.isEmpty()) return out;
        for (Map<String, Object> route : routes.values()) {
            String from = String.valueOf(((Map<String, Object>) route.get("firstLocation")).get("name"));
            String to = String.valueOf(((Map<String, Object>) route.get("secondLocation")).get("name"));
            if (!from.toLowerCase(Locale.ROOT).contains(depart) || !to.toLowerCase(Locale.ROOT).contains(arrive)) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", route.get("id"));
            item.put("routeId", route.get("id"));
            item.put("routeNumber", route.get("routeNumber"));
            item.put("departZone", from);
            item.put("arriveZone", to);
            out.add(item);
        }
        return out;
    }

    /**
     * "rq" for an intercity trip: the booking as the app's bookings carry it, from what the app sent and the route's
     * fare for the seats. A card is charged through billing, which declines: no booking then.
     */
    @SuppressWarnings("unchecked")
    private Object bookIntercity(Map<String, Object> rq, Map<String, Object> acc) {
        if (isCard(rq.get("paymentType"))) return declined();
        Map<String, Object> route = routes.get(String.valueOf(rq.get("routeId")));
        Map<String, Object> book = newBooking(acc, "intercity");
        book.put("status", 0);
        book.put("tripType", rq.get("timeRange") != null ? "requested" : "scheduled");
        book.put("pickUpTime", rq.get("pickUpTime"));
        book.put("vehicleTypeRequest", rq.get("vehicleType"));
        book.put("paxNumber", number(rq.get("paxNumber")));
        book.put("luggageNumber", number(rq.get("luggageNumber")));
        book.put("note", rq.get("note"));
        book.put("paymentType", number(rq.get("paymentType")));
        book.put("flightNumber", rq.getOrDefault("flightNumber", ""));
        Map<String, Object> info = new LinkedHashMap<>();
        if (route != null) {
            info.put("routeFromZone", ((Map<String, Object>) route.get("firstLocation")).get("name"));
            info.put("routeToZone", ((Map<String, Object>) route.get("secondLocation")).get("name"));
            for (Map<String, Object> type : (List<Map<String, Object>>) route.get("carTypeFirstToSecond")) {
                if (!type.get("vehicleType").equals(rq.get("vehicleType"))) continue;
                List<Map<String, Object>> prices = (List<Map<String, Object>>) timeAndFare(type).get("pricePerSeat");
                if (prices == null || prices.isEmpty()) continue;
                Map<String, Object> eta = new LinkedHashMap<>();
                eta.put("currencyISO", prices.get(0).get("currencyISO"));
                eta.put("etaFare", ((Number) prices.get(0).get("value")).doubleValue() * number(rq.get("paxNumber")));
                book.put("bookETA", eta);
                book.put("currencyISO", prices.get(0).get("currencyISO"));
            }
        }
        info.put("status", 0);
        book.put("intercityInfo", info);
        // the trip's places: those the passenger chose, else the route's zones
        book.put("pickup", place(rq.get("pickup") != null ? rq.get("pickup") : info.get("routeFromZone")));
        book.put("destination", place(rq.get("destination") != null ? rq.get("destination") : info.get("routeToZone")));
        return created(book);
    }

    /** A place the app sent as its address (or as a place). */
    private Map<String, Object> place(Object sent) {
        if (sent == null) return null;
        if (sent instanceof Map) return s.asMap(sent);
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("address", String.valueOf(sent));
        return place;
    }

    private static int number(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // bookings

    /** A new booking of the account, of this job type, in the server's bookings. */
    private Map<String, Object> newBooking(Map<String, Object> acc, String jobType) {
        Map<String, Object> book = new LinkedHashMap<>();
        String bookId = String.valueOf(100000 + s.bookings.size() + 1);
        book.put("bookId", bookId);
        book.put("userId", acc.get("userId"));
        book.put("fleetId", acc.get("fleetId"));
        book.put("jobType", jobType);
        s.bookings.put(bookId, book);
        return book;
    }

    /** A card payment (the booking payment types that charge a card: personal 2, corporate 4). */
    private static boolean isCard(Object paymentType) {
        int type = number(paymentType);
        return type == 2 || type == 4;
    }

    /** Billing declines every card charge (no card is ever charged here). */
    private static Object declined() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", false);
        out.put("returnCode", 402);
        out.put("message", "The card was declined.");
        return out;
    }

    /** The answer to a booking made: the booking, without the server's own keys. */
    private static Object created(Map<String, Object> book) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", true);
        out.put("returnCode", 200);
        Map<String, Object> made = new LinkedHashMap<>(book);
        made.remove("userId");
        out.put("book", made);
        return out;
    }
}
