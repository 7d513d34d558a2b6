// Stand-in server part: what booking a ride reaches (vehicle types and fares of a fleet, the place search, airports and flight schedules, the booking request, the current bookings list), kept in the server's memory.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ride booking. The fleet's vehicle types ("server vehicle"), their rates ("server rate") and the zone it serves
 * ("server area") answer getFleetInfo and the fare estimate; the places that the search finds come from
 * "server place"; the airports ("server airport") make a trip's fare say it is from or to an airport, and the flight
 * search (airlineFlightSchedules) finds the schedules of "server flight"; a booking request ("rq") becomes a booking
 * in the server's bookings.
 */
final class Rides {
    private final StandInServer s;
    /** Vehicle types by fleet id, in the order added, as getFleetInfo answers them. */
    private final Map<String, List<Map<String, Object>>> vehicles = new ConcurrentHashMap<>();
    /** Rates by fleet id + "/" + vehicle type: start fee, fee a km, currency. */
    private final Map<String, Object[]> rates = new ConcurrentHashMap<>();
    /** Hourly packages by fleet id + "/" + vehicle type, as the fare's packageRates carries them. */
    private final Map<String, List<Map<String, Object>>> packages = new ConcurrentHashMap<>();
    /** The zone a fleet serves (lat, lng, radius in km); a fleet without one serves everywhere. */
    private final Map<String, double[]> zones = new ConcurrentHashMap<>();
    /** The places the location search finds: address, name, geo [lng, lat]. */
    private final List<Map<String, Object>> places = new CopyOnWriteArrayList<>();
    /** Airports by code: lat, lng and the km around them that count as the airport. */
    private final Map<String, double[]> airports = new ConcurrentHashMap<>();
    /** The flights whose schedules the server knows, as airlineFlightSchedules answers them. */
    private final List<Map<String, Object>> flights = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextBookId = new AtomicInteger(1001);
    /** The pace (km/h) of a trip's time in an estimate: the stand-in knows no roads or traffic. */
    private static final double CITY_KMH = 30;

    private Rides(StandInServer s) {
        this.s = s;
    }

    private static final Map<StandInServer, Rides> PARTS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** A booking's estimate (bookETA) for the route to another destination (a place, its geo) on the way: the fare its quote gave. */
    static Map<String, Object> etaTo(StandInServer s, Map<String, Object> book, Object destination) {
        return PARTS.get(s).eta(String.valueOf(book.get("fleetId")), book, destination);
    }

    static void install(StandInServer s) {
        Rides rides = new Rides(s);
        PARTS.put(s, rides);
        s.command("vehicle", rides::vehicle);
        s.command("rate", rides::rate);
        s.command("hourly", rides::hourly);
        s.command("area", rides::area);
        s.command("place", rides::place);
        s.command("bookings", rides::bookings);
        s.command("unpaid", rides::unpaid);
        s.command("airport", rides::airport);
        s.command("flight", rides::flight);
        s.event("airlineFlightSchedules", rides::flightSchedules);
        s.path("/api/v3/payment/get_outstanding_ticket", rides::outstanding);
        s.event("getFleetInfo", rides::fleetInfo);
        s.path("/api/v3/eta/eta_fare_multi_cartype", rides::estimate);
        s.path("/api/v3/car_type/price_info", rides::priceInfo);
        s.path("/api/v3/eta/eta_fare_with_booking", rides::requote);
        s.event("search3rdLocation", rides::search);
        s.event("rq", rides::request);
        s.path("/api/v3/bookings", rides::currentBookings);
    }

    // ---------------------------------------------------------------------------------------------------------
    // the console's steps

    /**
     * "vehicle FLEET TYPE [now] [later] [hourly] [seats=N] [luggage=N] [card] [offer] [delivery|intercity|food|mart]":
     * a vehicle type of the fleet, booked now and later unless told which; seats and luggage let the passenger set
     * counts; card: only with a card; offer: the passenger may offer another fare (20% under to 50% over the estimate);
     * delivery, intercity, food, mart: a type of that service.
     */
    private String vehicle(List<String> a) {
        Map<String, Object> type = new LinkedHashMap<>();
        List<Map<String, Object>> list = vehicles.computeIfAbsent(a.get(0), k -> new CopyOnWriteArrayList<>());
        type.put("vehicleType", a.get(1));
        type.put("displayName", a.get(1));
        type.put("no", list.size() + 1);
        List<String> flags = a.subList(2, a.size());
        boolean some = flags.contains("now") || flags.contains("later") || flags.contains("hourly");
        type.put("bNb", !some || flags.contains("now") || flags.contains("hourly"));
        type.put("bLb", !some || flags.contains("later"));
        type.put("pk", flags.contains("hourly"));
        type.put("isShowDestination", true);
        type.put("exDes", true);
        type.put("isRideSharing", false);
        type.put("cardOnly", flags.contains("card"));
        // a parcel, intercity, food or mart vehicle type: booked on its own screen (a ride too only when told now/later)
        for (String kind : List.of("delivery", "intercity", "food", "mart")) {
            if (!flags.contains(kind)) continue;
            type.put(kind, true);
            if (!some) {
                type.put("bNb", false);
                type.put("bLb", false);
            }
        }
        type.put("priceOffer", flags.contains("offer"));
        for (String flag : flags) {
            if (flag.startsWith("seats=")) {
                type.put("allowPaxNumber", true);
                type.put("maxPassengers", Integer.parseInt(flag.substring(6)));
                type.put("maxPassengersStr", flag.substring(6));
            }
            if (flag.startsWith("luggage=")) {
                type.put("allowLuggageNumber", true);
                type.put("maxLuggages", Integer.parseInt(flag.substring(8)));
            }
        }
        list.add(type);
        return "vehicle " + a.get(1) + " added to " + a.get(0);
    }

    /** "rate FLEET TYPE START PER_KM CURRENCY": the fare of the vehicle type, a start fee and a fee a km. */
    private String rate(List<String> a) {
        rates.put(a.get(0) + "/" + a.get(1), new Object[] {Double.parseDouble(a.get(2)), Double.parseDouble(a.get(3)), a.get(4)});
        // the fleet's fares are in its currency (a fleet made by a later "fleet" step keeps it)
        Wallets.addCurrency(s.fleets.computeIfAbsent(a.get(0), k -> new LinkedHashMap<>()), a.get(4));
        return "rate of " + a.get(1) + ": " + a.get(2) + " + " + a.get(3) + "/km " + a.get(4);
    }

    /**
     * "hourly FLEET TYPE HOURS KM FEE NAME...": an hourly package of the vehicle type (rated before, its currency):
     * HOURS and KM covered for FEE.
     */
    private String hourly(List<String> a) {
        Object[] rate = rates.get(a.get(0) + "/" + a.get(1));
        if (rate == null) return "no rate of " + a.get(1);
        List<Map<String, Object>> list = packages.computeIfAbsent(a.get(0) + "/" + a.get(1), k -> new CopyOnWriteArrayList<>());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", a.get(1) + "-" + (list.size() + 1));
        item.put("name", String.join(" ", a.subList(5, a.size())));
        item.put("value", Double.parseDouble(a.get(4)));
        item.put("duration", Double.parseDouble(a.get(2)));
        item.put("coveredDistance", Double.parseDouble(a.get(3)));
        item.put("feesByCurrencies", List.of(Map.of("currencyISO", rate[2], "basedFee", Double.parseDouble(a.get(4)))));
        list.add(item);
        return "package " + item.get("name") + " of " + a.get(1);
    }

    /** "area FLEET LAT LNG KM": the fleet serves only within KM of the point. */
    private String area(List<String> a) {
        zones.put(a.get(0), new double[] {Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2)), Double.parseDouble(a.get(3))});
        return "area of " + a.get(0) + " set";
    }

    /** "place LAT,LNG ADDRESS...": a place the location search finds; its name is the address up to a comma. */
    private String place(List<String> a) {
        String[] point = a.get(0).split(",");
        String address = String.join(" ", a.subList(1, a.size()));
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("address", address);
        place.put("name", address.split(",")[0].trim());
        place.put("geo", List.of(Double.parseDouble(point[1]), Double.parseDouble(point[0])));
        places.add(place);
        return "place " + place.get("name") + " added";
    }

    /** "airport CODE LAT,LNG [KM]": an airport; a pickup (destination) within KM (2) of it is from (to) the airport. */
    private String airport(List<String> a) {
        String[] point = a.get(1).split(",");
        airports.put(a.get(0), new double[] {Double.parseDouble(point[0]), Double.parseDouble(point[1]),
                a.size() > 2 ? Double.parseDouble(a.get(2)) : 2});
        return "airport " + a.get(0) + " added";
    }

    /**
     * "flight AIRLINE NUMBER FROM TO HH:MM...": the schedules today of the airline's (IATA code) flight NUMBER, from
     * airport FROM to TO, leaving at each time (UTC).
     */
    private String flight(List<String> a) {
        for (String time : a.subList(4, a.size())) {
            Map<String, Object> flight = new LinkedHashMap<>();
            flight.put("iataShow", a.get(0) + " " + a.get(1));
            flight.put("originIata", a.get(2));
            flight.put("destinationIata", a.get(3));
            flight.put("departuretime", java.time.LocalDate.now(java.time.ZoneOffset.UTC).atTime(java.time.LocalTime.parse(time))
                    .toEpochSecond(java.time.ZoneOffset.UTC));
            flights.add(flight);
        }
        return "flight " + a.get(0) + " " + a.get(1) + ": " + (a.size() - 4) + " schedules";
    }

    /** "bookings": the bookings the server keeps, one a line, as JSON. */
    private String bookings(List<String> a) {
        StringBuilder out = new StringBuilder();
        for (Map<String, Object> book : s.bookings.values()) out.append(out.length() == 0 ? "" : "\n").append(s.gson.toJson(book));
        return out.length() == 0 ? "no bookings" : out.toString();
    }

    /** "unpaid COUNTRY NUMBER AMOUNT CURRENCY": a past booking of the passenger whose payment is still pending. */
    private String unpaid(List<String> a) {
        Map<String, Object> account = s.accountByPhone(Map.of("country", a.get(0), "number", a.get(1)));
        Map<String, Object> book = new LinkedHashMap<>();
        String bookId = String.valueOf(nextBookId.getAndIncrement());
        book.put("bookId", bookId);
        book.put("userId", account.get("userId"));
        book.put("jobType", "transport");
        book.put("status", COMPLETED);
        book.put("completedTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
        book.put("paymentStatus", "pending");
        book.put("pendingAmount", Double.parseDouble(a.get(2)));
        book.put("currencyISO", a.get(3));
        s.bookings.put(bookId, book);
        return "booking " + bookId + " unpaid: " + a.get(2) + " " + a.get(3);
    }

    // ---------------------------------------------------------------------------------------------------------
    // the app's calls

    /** The fleet's vehicle types at the place asked (geo [lng, lat]); none outside its zone. */
    private Object fleetInfo(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> out = new LinkedHashMap<>();
        String fleetId = acc == null ? "" : String.valueOf(acc.get("fleetId"));
        List<Map<String, Object>> types = vehicles.getOrDefault(fleetId, List.of());
        double[] geo = lngLat(rq.get("geo"));
        if (types.isEmpty() || geo == null || !served(fleetId, geo)) {
            out.put("returnCode", 4);
            return out;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("fleetId", fleetId);
        result.put("vehicleType", types);
        // the fleet's airport services (flight info, meeting the driver) and info flags, as staff set them ("server setting")
        Map<String, Object> fleet = s.fleets.getOrDefault(fleetId, Map.of());
        if (fleet.get("additionalService") != null) result.put("additionalService", fleet.get("additionalService"));
        // info: as staff set it, else the fleet's name and its distance unit (its second entry)
        result.put("info", fleet.get("info") != null ? fleet.get("info") : java.util.Arrays.asList(fleet.get("name"), fleet.get("unitDistance")));
        // the fleet's currency ({iso, symbol}, its first, as user_info's fleetInfo lists them)
        List<?> currencies = (List<?>) fleet.get("currencies");
        if (currencies != null && !currencies.isEmpty()) result.put("currency", currencies.get(0));
        out.put("returnCode", 1);
        out.put("result", result);
        return out;
    }

    /**
     * The fares of the vehicle type asked (vehicleTypeRequest), or of each of the fleet's types when none is asked, for
     * the trip: a rate's start fee and fee a km over the straight distances from pickup through its stops to destination.
     * A type with no rate: no fare.
     */
    private Object estimate(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, Object>> response = new ArrayList<>();
        out.put("returnCode", 1);
        out.put("response", response);
        String fleetId = String.valueOf(acc.get("fleetId"));
        List<Object> asked = new ArrayList<>();
        if (rq.get("vehicleTypeRequest") != null) asked.add(rq.get("vehicleTypeRequest"));
        else for (Map<String, Object> type : vehicles.getOrDefault(fleetId, List.of())) asked.add(type.get("vehicleType"));
        for (Object name : asked) {
            Map<String, Object> route = new LinkedHashMap<>(rq);
            route.put("vehicleTypeRequest", name);
            Double fare = fare(fleetId, route);
            if (fare == null) continue;
            Map<String, Object> eta = new LinkedHashMap<>();
            // an hourly package asked for: rated hourly (2)
            Map<String, Object> hourly = packageOf(fleetId, route);
            if (hourly != null) eta.put("typeRate", 2);
            eta.put("vehicleType", name);
            eta.put("etaFare", fare);
            // the trip's length (m) and time (s): the package's, else its straight distances driven at CITY_KMH
            double km = hourly != null ? (Double) hourly.get("coveredDistance") : tripKm(route);
            eta.put("distance", Math.round(km * 1000));
            eta.put("duration", Math.round(hourly != null ? (Double) hourly.get("duration") * 3600 : km / CITY_KMH * 3600));
            eta.put("currencyISO", rates.get(fleetId + "/" + name)[2]);
            eta.put("enablePromo", true);
            Map<String, Object> type = vehicleType(fleetId, name);
            if (type != null && Boolean.TRUE.equals(type.get("priceOffer"))) {
                Map<String, Object> offer = new LinkedHashMap<>();
                offer.put("enable", true);
                offer.put("minimumPercent", 20);
                offer.put("maximumPercent", 50);
                offer.put("emoji", false);
                offer.put("weblink", "");
                offer.put("valueByCurrencies", List.of(Map.of("currencyISO", eta.get("currencyISO"), "value", fare)));
                eta.put("priceAdjustable", offer);
            }
            response.add(eta);
        }
        // a trip from or to an airport the server knows: the booking may carry flight info; the type's hourly packages
        Map<String, Object> fareInfo = new LinkedHashMap<>();
        fareInfo.put("flightInfo", Map.of("fromAirport", atAirport(rq.get("pickup")), "toAirport", atAirport(rq.get("destination"))));
        fareInfo.put("packageRates", packages.getOrDefault(fleetId + "/" + rq.get("vehicleTypeRequest"), List.of()));
        out.put("fareInfo", fareInfo);
        return out;
    }

    /**
     * The fare rules of the fleet's vehicle types (those with a rate), keyed by vehicle type: the start fee now and
     * for a reservation, the fee a km, in the rate's currency; the luggage the type takes.
     */
    private Object priceInfo(Map<String, Object> rq, Map<String, Object> acc) {
        String fleetId = String.valueOf(acc.get("fleetId"));
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> type : vehicles.getOrDefault(fleetId, List.of())) {
            Object[] rate = rates.get(fleetId + "/" + type.get("vehicleType"));
            if (rate == null) continue;
            Map<String, Object> fee = new LinkedHashMap<>();
            fee.put("currencyISO", rate[2]);
            fee.put("startingNow", rate[0]);
            fee.put("startingReservation", rate[0]);
            fee.put("feeSecondDistance", rate[1]);
            // no minimum fares, per-minute fee or later distance fee are kept: none (0), as a fleet sends them
            for (String none : List.of("minNow", "minReservation", "feePerMinute", "feeAfterSecondDistance")) fee.put(none, 0.0);
            Map<String, Object> detail = new LinkedHashMap<>();
            if (type.get("maxLuggages") != null) detail.put("maxLuggages", type.get("maxLuggages"));
            detail.put("fare", Map.of("feesByCurrencies", List.of(fee)));
            out.put(String.valueOf(type.get("vehicleType")), detail);
        }
        return out;
    }

    /** A booking's fare to another destination (destination: its geo): the route from its pickup, quoted as the booking was. */
    private Object requote(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> book = s.bookings.get(String.valueOf(rq.get("bookId")));
        if (book == null || !String.valueOf(acc.get("userId")).equals(String.valueOf(book.get("userId")))) return Map.of("returnCode", 0);
        Map<String, Object> eta = eta(String.valueOf(acc.get("fleetId")), book, rq.get("destination"));
        return Map.of("returnCode", 200, "response", Map.of("eta", Map.of("fare", eta)));
    }

    /** A booking's estimate with the fleet's fare for the route from its pickup straight to another destination (a moved stop, as the app asks). */
    private Map<String, Object> eta(String fleetId, Map<String, Object> book, Object destination) {
        Map<String, Object> route = new LinkedHashMap<>(book);
        route.remove("extraDestinations");
        route.put("destination", s.asMap(destination));
        Map<String, Object> eta = new LinkedHashMap<>(s.asMap(book.get("bookETA")));
        eta.put("etaFare", fare(fleetId, route));
        return eta;
    }

    /** The schedules of the flight number asked (flightNumber; case and spaces aside). */
    private Object flightSchedules(Map<String, Object> rq, Map<String, Object> acc) {
        String number = String.valueOf(rq.get("flightNumber")).replace(" ", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> flight : flights) {
            if (String.valueOf(flight.get("iataShow")).replace(" ", "").equalsIgnoreCase(number)) found.add(flight);
        }
        return Map.of("flights", found);
    }

    /** The places whose address holds the text typed (str). */
    private Object search(Map<String, Object> rq, Map<String, Object> acc) {
        String text = String.valueOf(rq.get("str")).trim().toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> place : places) {
            if (!text.isEmpty() && String.valueOf(place.get("address")).toLowerCase().contains(text)) found.add(place);
        }
        return found;
    }

    /**
     * A booking request: made as asked (code true, the booking) unless the server refuses it: with past bookings unpaid
     * (12), no vehicle type known (2), a pickup outside the zone the fleet serves (15), no rate for the vehicle type (6),
     * cash for a vehicle type that takes only cards (7).
     */
    private Object request(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", false);
        String fleetId = String.valueOf(acc.get("fleetId"));
        Map<String, Object> type = vehicleType(fleetId, rq.get("vehicleTypeRequest"));
        double[] pickup = lngLat(s.asMap(rq.get("pickup")).get("geo"));
        int refusal = !unpaidBookings(acc).isEmpty() ? 12
                : type == null ? 2
                : pickup == null || !served(fleetId, pickup) ? 15
                : fare(fleetId, rq) == null ? 6
                : Boolean.TRUE.equals(type.get("cardOnly")) && number(rq.get("paymentType")) == CASH ? 7 : 0;
        if (refusal != 0) {
            out.put("returnCode", refusal);
            return out;
        }
        Map<String, Object> book = new LinkedHashMap<>(rq);
        String bookId = String.valueOf(nextBookId.getAndIncrement());
        book.put("bookId", bookId);
        book.put("userId", acc.get("userId"));
        book.put("jobType", "transport");
        // a reservation (a pickup time asked) waits for a driver as status 4, a ride now as 0
        book.put("status", rq.get("pickUpTime") == null ? 0 : 4);
        book.put("pickup", s.asMap(rq.get("pickup")));
        if (rq.get("destination") != null) book.put("destination", s.asMap(rq.get("destination")));
        book.put("vehicleType", type.get("vehicleType"));
        book.put("dispatchRideSharing", false);
        book.put("stoppedDispatch", false);
        book.put("dispatchImmediate", rq.get("pickUpTime") == null);
        book.put("pickUpTime", rq.get("pickUpTime") == null ? "Now" : rq.get("pickUpTime"));
        Object[] rate = rates.get(fleetId + "/" + type.get("vehicleType"));
        Map<String, Object> eta = new LinkedHashMap<>();
        eta.put("etaFare", fare(fleetId, rq));
        eta.put("currencyISO", rate[2]);
        if (packageOf(fleetId, rq) != null) book.put("etaTypeRate", 2);
        // a fare the passenger offered (where the vehicle type takes offers) is the booking's
        if (rq.get("newETAFare") != null && Boolean.TRUE.equals(type.get("priceOffer"))) {
            eta.put("newETAFare", rq.get("newETAFare"));
            eta.put("addOnPrice", rq.get("addOnPrice"));
        }
        book.put("bookETA", eta);
        book.put("currencyISO", rate[2]);
        flightOf(book, fleetId);
        book.put("createdTime", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
        s.bookings.put(bookId, book);
        Map<String, Object> shown = new LinkedHashMap<>(book);
        shown.remove("userId");
        out.put("code", true);
        out.put("returnCode", 1);
        out.put("book", shown);
        return out;
    }

    /** The passenger's bookings whose payment is still pending, with the total owed. */
    private Object outstanding(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> unpaid = unpaidBookings(acc);
        List<Map<String, Object>> list = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> book : unpaid) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : List.of("bookId", "completedTime", "pendingAmount", "paymentStatus")) item.put(key, book.get(key));
            list.add(item);
            total += ((Number) book.get("pendingAmount")).doubleValue();
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("listBooking", list);
        response.put("totalOutstanding", total);
        return Map.of("returnCode", 1, "response", response);
    }

    private List<Map<String, Object>> unpaidBookings(Map<String, Object> acc) {
        List<Map<String, Object>> unpaid = new ArrayList<>();
        for (Map<String, Object> book : s.bookings.values()) {
            if (String.valueOf(acc.get("userId")).equals(book.get("userId")) && Trips.owing(book)) unpaid.add(book);
        }
        return unpaid;
    }

    /** The passenger's bookings still under way (not completed, not cancelled), newest first, a page at a time. */
    private Object currentBookings(Map<String, Object> rq, Map<String, Object> acc) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> book : s.bookings.values()) {
            if (!String.valueOf(acc.get("userId")).equals(book.get("userId"))) continue;
            if (number(book.get("status")) == COMPLETED || Boolean.TRUE.equals(book.get("canceled"))) continue;
            Map<String, Object> shown = new LinkedHashMap<>(book);
            shown.remove("userId");
            mine.add(shown);
        }
        mine.sort((x, y) -> String.valueOf(y.get("bookId")).compareTo(String.valueOf(x.get("bookId"))));
        int limit = rq.get("limit") == null ? 40 : Integer.parseInt(String.valueOf(rq.get("limit")));
        int page = rq.get("page") == null ? 1 : Integer.parseInt(String.valueOf(rq.get("page")));
        int from = Math.min(mine.size(), Math.max(0, (page - 1) * limit));
        return mine.subList(from, Math.min(mine.size(), from + limit));
    }

    // ---------------------------------------------------------------------------------------------------------

    private static final int CASH = 1;
    private static final int COMPLETED = 3;

    private Map<String, Object> vehicleType(String fleetId, Object name) {
        for (Map<String, Object> type : vehicles.getOrDefault(fleetId, List.of())) {
            if (type.get("vehicleType").equals(name)) return type;
        }
        return null;
    }

    /** The fare of the trip asked (vehicleTypeRequest, pickup, destination) by its rate, or its hourly package; null without a rate. */
    private Double fare(String fleetId, Map<String, Object> rq) {
        Object[] rate = rates.get(fleetId + "/" + rq.get("vehicleTypeRequest"));
        if (rate == null) return null;
        Map<String, Object> hourly = packageOf(fleetId, rq);
        if (hourly != null) return (Double) hourly.get("value");
        return Math.round(((Double) rate[0] + (Double) rate[1] * tripKm(rq)) * 100) / 100.0;
    }

    /**
     * The trip's km: the straight distances from its pickup through its stops in order (extraDestinations, a list or its
     * JSON text) to its destination; 0 without pickup and destination.
     */
    private double tripKm(Map<String, Object> rq) {
        List<Object> route = new ArrayList<>(java.util.Arrays.asList(rq.get("pickup")));
        Object stops = rq.get("extraDestinations");
        if (stops instanceof String) stops = s.gson.fromJson((String) stops, List.class);
        if (stops instanceof List) route.addAll((List<?>) stops);
        route.add(rq.get("destination"));
        double km = 0;
        for (int i = 1; i < route.size(); i++) {
            double[] from = lngLat(s.asMap(route.get(i - 1)).get("geo"));
            double[] to = lngLat(s.asMap(route.get(i)).get("geo"));
            if (from == null || to == null) return 0;
            km += km(from[1], from[0], to[1], to[0]);
        }
        return km;
    }

    /** An hourly request's package: the vehicle type's one it names (packageRateId), else its first; null if none. */
    private Map<String, Object> packageOf(String fleetId, Map<String, Object> rq) {
        List<Map<String, Object>> list = packages.getOrDefault(fleetId + "/" + rq.get("vehicleTypeRequest"), List.of());
        if (!"HOURLY".equals(rq.get("bookType")) || list.isEmpty()) return null;
        for (Map<String, Object> item : list) {
            if (item.get("id").equals(rq.get("packageRateId"))) return item;
        }
        return list.get(0);
    }

    /**
     * A booking's flight (flightNumber as the schedules show it, "SQ 231") is kept as its airline (iata) and number; a
     * pickup at an airport with on-curb (type 0) or meet & greet (1) costs the fleet's fee for it (meetDriverFee).
     */
    private void flightOf(Map<String, Object> book, String fleetId) {
        String[] flight = String.valueOf(book.get("flightNumber")).split(" ");
        if (book.get("flightNumber") == null || flight.length != 2) return;
        book.put("iata", flight[0]);
        book.put("flightNumber", flight[1]);
        Map<String, Object> meet = s.asMap(s.asMap(s.asMap(s.fleets.getOrDefault(fleetId, Map.of()).get("additionalService"))
                .get("fromAirport")).get("meetDriver"));
        int type = number(book.get("type"));
        Object fees = meet.get(type == 1 ? "meetDrvByCurrencies" : "onCurbByCurrencies");
        if ((type != 0 && type != 1) || !atAirport(book.get("pickup")) || !(fees instanceof List)) return;
        for (Object fee : (List<?>) fees) {
            if (book.get("currencyISO").equals(s.asMap(fee).get("currencyISO"))) book.put("meetDriverFee", s.asMap(fee).get("value"));
        }
    }

    /** Whether a place ({geo [lng, lat]}, as a map or its JSON text) lies at an airport the server knows. */
    private boolean atAirport(Object place) {
        double[] geo = lngLat(s.asMap(place).get("geo"));
        if (geo == null) return false;
        for (double[] airport : airports.values()) {
            if (km(airport[0], airport[1], geo[1], geo[0]) <= airport[2]) return true;
        }
        return false;
    }

    private boolean served(String fleetId, double[] lngLat) {
        double[] zone = zones.get(fleetId);
        return zone == null || km(zone[0], zone[1], lngLat[1], lngLat[0]) <= zone[2];
    }

    /** A geo value ([lng, lat], as a list or its JSON text), or null. */
    private double[] lngLat(Object geo) {
        Object value = geo instanceof String ? s.gson.fromJson((String) geo, Object.class) : geo;
        if (!(value instanceof List) || ((List<?>) value).size() < 2) return null;
        List<?> list = (List<?>) value;
        return new double[] {((Number) list.get(0)).doubleValue(), ((Number) list.get(1)).doubleValue()};
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : (int) Double.parseDouble(String.valueOf(value));
    }

    /** The great-circle distance in km between two points. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
