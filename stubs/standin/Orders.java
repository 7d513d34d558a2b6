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
 * Intercity: the zones and routes that {@code server intercityzone/route/schedule/price} steps add, the route search and
 * detail, and the bookings ("rq" with bookType intercity) kept in the server's bookings. Parcels: the package forms,
 * fees, estimate and orders. Food and mart: the merchants, their attributes and menu items that {@code server
 * merchant/attribute/item} add, the fleet's home feeds of them, their estimate (with the delivery fee of the fleet's food
 * or mart vehicle type) and orders.
 */
final class Orders {
    private final StandInServer s;
    /** Zones by name: "lat", "lng" (what getzonebygeo finds nearest). */
    private final Map<String, double[]> zones = new ConcurrentHashMap<>();
    /** Routes by id, as the route detail answers them. */
    private final Map<String, Map<String, Object>> routes = new ConcurrentHashMap<>();

    /** Menus by id: the package forms of parcel vehicle types ("parcel-TYPE") and the items of merchants ("menu-ID"),
     * as the menu path answers them. */
    private final Map<String, List<Map<String, Object>>> menus = new ConcurrentHashMap<>();
    /** Delivery fees by vehicle type: base, per km, currency. */
    private final Map<String, Object[]> fees = new ConcurrentHashMap<>();
    /** The next order's number: numbers are not reused once an order is done. */
    private final java.util.concurrent.atomic.AtomicInteger nextBookId = new java.util.concurrent.atomic.AtomicInteger(100001);
    /** The photos uploaded, by account: their addresses on the server. */
    final Map<String, List<String>> photos = new ConcurrentHashMap<>();

    private Orders(StandInServer s) {
        this.s = s;
    }

    static void install(StandInServer s) {
        Orders o = new Orders(s);
        // server intercityzone NAME LAT,LNG: an intercity zone around this point
        s.command("intercityzone", a -> {
            String[] geo = a.get(1).split(",");
            o.zones.put(a.get(0), new double[] {Double.parseDouble(geo[0]), Double.parseDouble(geo[1])});
            return "zone " + a.get(0) + " at " + a.get(1);
        });
        s.command("route", o::addRoute);
        s.command("schedule", o::addSchedule);
        s.command("price", o::addPrice);
        s.command("addservice", o::addService);
        s.path("/api/v3/intercity/getzonebygeo", (rq, acc) -> o.zoneAt(String.valueOf(rq.get("geo"))));
        s.path("/api/v3/intercity/search-routes", (rq, acc) -> o.searchRoutes(rq));
        s.pathPrefix("/api/v3/intercity/routes/", (rq, acc) -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("route", o.routes.get(String.valueOf(rq.get("path"))));
            return out;
        });
        s.event("rq", (rq, acc) -> "intercity".equals(rq.get("bookType")) ? o.bookIntercity(rq, acc) : null);
        // the promos that checks answered each account: an intercity booking or food order with the code takes it off as checked
        for (String check : List.of("checkPromotion", "checkPromotionCode")) {
            s.answerPart(check, (answer, acc) -> {
                Map<String, Object> promo = s.asMap(answer.get("response"));
                if (acc != null && promo.get("promotionCode") != null) o.checked.put(acc.get("userId") + "/" + promo.get("promotionCode"), promo);
                return null;
            });
        }
        // an intercity trip's edits by the passenger (its cancel, receipt and state are the trips part's)
        s.event("paxEditBooking", (rq, acc) -> o.edit(s.asMap(rq.get("params")), acc));
        s.command("order", o::progress);
        // parcels: the package form of a vehicle type, its fee, the photos, the estimate and the order
        s.command("package", o::addPackageField);
        s.command("deliveryfee", a -> {
            o.fees.put(a.get(0), new Object[] {Double.parseDouble(a.get(1)), Double.parseDouble(a.get(2)), a.get(3)});
            return "delivery fee of " + a.get(0) + ": " + a.get(1) + " + " + a.get(2) + "/km " + a.get(3);
        });
        s.answerPart("getFleetInfo", (answer, acc) -> {
            Map<String, Object> result = s.asMap(answer.get("result"));
            for (Object type : o.list(result.get("vehicleType"))) {
                Map<String, Object> vehicle = s.asMap(type);
                if (o.menus.containsKey("parcel-" + vehicle.get("vehicleType"))) vehicle.put("menuId", "parcel-" + vehicle.get("vehicleType"));
                // the fleet's food and mart vehicle types: their delivery fee goes into the estimate
                for (String kind : List.of("food", "mart")) {
                    if (Boolean.TRUE.equals(vehicle.get(kind))) o.deliveryTypes.put(result.get("fleetId") + "/" + kind, String.valueOf(vehicle.get("vehicleType")));
                }
            }
            // the home feeds of the fleet's food and mart (those it has merchants of), by id
            Map<String, Object> homes = new LinkedHashMap<>();
            for (Map<String, Object> merchant : o.merchants.values()) {
                if (merchant.get("fleetId").equals(result.get("fleetId"))) homes.put((String) merchant.get("merchantType"), merchant.get("merchantType") + "-" + merchant.get("fleetId"));
            }
            if (result.get("fleetId") != null && !homes.isEmpty()) result.put("menuAPI", homes);
            return null;
        });
        s.pathPrefix("/menu/", (rq, acc) -> o.menu(String.valueOf(rq.get("path"))));
        s.path("/api/v3/delivery/upload", o::upload);
        s.path("/api/v3/eta/delivery", (rq, acc) -> rq.get("merchants") != null ? o.estimateFood(rq, acc) : o.estimate(rq, acc));
        s.event("rq", (rq, acc) -> "delivery".equals(rq.get("jobType")) ? o.orderParcel(rq, acc) : null);
        // food and mart: the merchants and their menus, the items of an order, the order
        s.command("merchant", o::addMerchant);
        s.command("item", o::addItem);
        s.command("attribute", o::addAttribute);
        s.path("/attribute", (rq, acc) -> o.attributes(rq));
        s.pathPrefix("/home/", (rq, acc) -> o.home(String.valueOf(rq.get("path"))));
        s.path("/merchant/home", (rq, acc) -> o.merchants(rq, true));
        s.path("/merchant", (rq, acc) -> o.merchants(rq, false));
        s.pathPrefix("/merchant/", (rq, acc) -> {
            Map<String, Object> merchant = o.merchants.get(String.valueOf(rq.get("path")));
            return merchant == null ? Map.of("returnCode", 404) : Map.of("data", merchant);
        });
        s.path("/item/get_items_output_data", (rq, acc) -> o.orderItems(rq.get("items")));
        s.event("rq", (rq, acc) -> "food".equals(rq.get("jobType")) || "mart".equals(rq.get("jobType")) ? o.orderFood(rq, acc) : null);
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

    /** The fleets' additional services (a child seat, extra luggage), by fleet, as a booking carries them. */
    private final Map<String, List<Map<String, Object>>> services = new ConcurrentHashMap<>();

    /** server addservice FLEET ID FEE CURRENCY NAME...: an additional service of the fleet's intercity trips and its fee. */
    private String addService(List<String> a) {
        Map<String, Object> service = new LinkedHashMap<>();
        service.put("id", a.get(1));
        service.put("serviceName", String.join(" ", a.subList(4, a.size())));
        service.put("active", false);
        service.put("fee", Double.parseDouble(a.get(2)));
        service.put("serviceFeeByCurrencies", List.of(Map.of("currencyISO", a.get(3), "value", Double.parseDouble(a.get(2)))));
        services.computeIfAbsent(a.get(0), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(service);
        return "service " + service.get("serviceName") + " of " + a.get(0);
    }

    /** The promos that checks answered, by account (userId) + "/" + code. */
    private final Map<String, Map<String, Object>> checked = new ConcurrentHashMap<>();

    /** The promo of that code that a check answered the account, or null. */
    private Map<String, Object> checkedPromo(Map<String, Object> acc, Object code) {
        return checked.get(acc.get("userId") + "/" + code);
    }

    /**
     * Takes a checked promo off a fare (the estimate's etaFare, or a food order's totalOrder, in its currencyISO), as
     * the app shows its value: an amount in that currency (else its first), or a percent of the fare; the fare is not
     * taken below 0. Answers that value as the app shows it ("$5.00", "10%"), or "" for none.
     */
    private String takeOff(Map<String, Object> eta, String key, Map<String, Object> promo) {
        List<Object> values = list(promo.get("valueByCurrencies"));
        if (values.isEmpty() || eta.get(key) == null) return "";
        Map<String, Object> value = s.asMap(values.get(0));
        for (Object v : values) if (s.asMap(v).get("currencyISO").equals(eta.get("currencyISO"))) value = s.asMap(v);
        double fare = (Double) eta.get(key), off = ((Number) value.get("value")).doubleValue();
        java.text.NumberFormat money = java.text.NumberFormat.getCurrencyInstance(Locale.US);
        money.setCurrency(java.util.Currency.getInstance(String.valueOf(value.get("currencyISO"))));
        String shown = money.format(off);
        if (!String.valueOf(promo.get("type")).startsWith("Amount")) {
            shown = new java.text.DecimalFormat("0.##").format(off) + "%";
            off = fare * off / 100;
        }
        off = Math.min(fare, Math.round(off * 100) / 100.0);
        eta.put("promoCode", promo.get("promotionCode"));
        eta.put("promoAmount", off);
        eta.put(key, Math.round((fare - off) * 100) / 100.0);
        return shown;
    }

    /** The zone nearest to "lng,lat" (the app's order of a geo) within about 50 km, or none. */
    private Object zoneAt(String geo) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[] p = geo.split(",");
        if (p.length < 2) return out;
        double lng = Double.parseDouble(p[0].trim()), lat = Double.parseDouble(p[1].trim()), best = 0.5;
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
     * fare for the seats, less the promo whose code a check answered. A card is charged through billing, which
     * declines: no booking then.
     */
    @SuppressWarnings("unchecked")
    private Object bookIntercity(Map<String, Object> rq, Map<String, Object> acc) {
        if (isCard(rq.get("paymentType"))) return declined();
        Map<String, Object> route = routes.get(String.valueOf(rq.get("routeId")));
        Map<String, Object> book = newBooking(acc, "intercity");
        book.put("status", 0);
        book.put("tripType", rq.get("timeRange") != null ? "requested" : "scheduled");
        book.put("dispatchImmediate", false);
        book.put("pickUpTime", rq.get("pickUpTime"));
        book.put("vehicleTypeRequest", rq.get("vehicleType"));
        book.put("paxNumber", number(rq.get("paxNumber")));
        book.put("luggageNumber", number(rq.get("luggageNumber")));
        book.put("note", rq.get("note"));
        book.put("paymentType", number(rq.get("paymentType")));
        book.put("flightNumber", rq.getOrDefault("flightNumber", ""));
        // the fleet's additional services, none taken yet (the passenger adds them on the booking's detail)
        List<Map<String, Object>> offered = new ArrayList<>();
        for (Map<String, Object> service : services.getOrDefault(String.valueOf(acc.get("fleetId")), List.of())) offered.add(new LinkedHashMap<>(service));
        if (!offered.isEmpty()) book.put("bookAddServices", offered);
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
        Map<String, Object> promo = checkedPromo(acc, rq.get("promoCode"));
        if (promo != null) {
            book.put("promo", promo.get("promotionCode"));
            Map<String, Object> promoInfo = new LinkedHashMap<>();
            promoInfo.put("promoCode", promo.get("promotionCode"));
            promoInfo.put("value", takeOff(s.asMap(book.get("bookETA")), "etaFare", promo));
            book.put("promoInfo", promoInfo);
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
        String bookId = String.valueOf(nextBookId.getAndIncrement());
        book.put("bookId", bookId);
        book.put("userId", acc.get("userId"));
        book.put("fleetId", acc.get("fleetId"));
        book.put("jobType", jobType);
        s.bookings.put(bookId, book);
        return book;
    }

    /** The account's booking of the request's bookId that this part made (intercity, parcel, food), or null. */
    private Map<String, Object> mine(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> book = s.bookings.get(String.valueOf(rq.get("bookId")));
        if (book == null || acc == null || !acc.get("userId").equals(book.get("userId"))) return null;
        return List.of("intercity", "delivery", "food", "mart").contains(book.get("jobType")) ? book : null;
    }

    /** "paxEditBooking" of an intercity trip: the note, places and additional services the passenger changed. */
    private Object edit(Map<String, Object> params, Map<String, Object> acc) {
        Map<String, Object> book = mine(params, acc);
        if (book == null) return null;
        if (params.get("note") != null) book.put("note", params.get("note"));
        for (String key : List.of("pickup", "destination")) if (params.get(key) != null) book.put(key, s.asMap(params.get(key)));
        if (params.get("services") != null) book.put("bookAddServices", params.get("services"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", true);
        out.put("info", shown(book));
        return out;
    }

    /**
     * server order BOOKID STEP [ARGS]: what dispatch, the driver or the merchant does to a booking:
     * driver FIRST LAST PLATE (a driver takes it), merchantAccepted, arrivedSender, arrivedMerchant, collectedGoods,
     * arrivedRecipient [ORDER], delivered [ORDER] (a parcel's or food order's stops); the trips part completes it.
     */
    @SuppressWarnings("unchecked")
    private String progress(List<String> a) {
        Map<String, Object> book = s.bookings.get(a.get(0));
        if (book == null) return "no booking " + a.get(0);
        String step = a.get(1);
        String userId = String.valueOf(book.get("userId"));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bookId", book.get("bookId"));
        switch (step) {
            case "driver": {
                Map<String, Object> driver = new LinkedHashMap<>();
                driver.put("userId", "driver-" + a.get(2).toLowerCase(Locale.ROOT));
                driver.put("firstName", a.get(2));
                driver.put("lastName", a.get(3));
                driver.put("plateNumber", a.get(4));
                driver.put("phone", "+1555" + (1000 + s.random.nextInt(9000)));
                book.put("driverUserId", driver.get("userId"));
                book.put("driverFirstName", a.get(2));
                book.put("driverLastName", a.get(3));
                book.put("plateNumber", a.get(4));
                book.put("driverPhone", driver.get("phone"));
                info.put("drvInfo", driver);
                if ("intercity".equals(book.get("jobType"))) {
                    ((Map<String, Object>) book.get("intercityInfo")).put("status", 1);
                    info.put("intercityInfo", book.get("intercityInfo"));
                    book.put("status", 5);
                } else {
                    book.put("status", 1);
                }
                info.put("status", book.get("status"));
                push(userId, "accept", info);
                return "driver " + a.get(2) + " " + a.get(3) + " on " + a.get(0);
            }
            case "merchantAccepted": {
                List<Object> merchants = list(s.asMap(book.get("deliveryInfo")).get("merchants"));
                if (!merchants.isEmpty()) s.asMap(merchants.get(0)).put("accepted", true);
                push(userId, step, info);
                return "the merchant accepted " + a.get(0);
            }
            case "arrivedSender":
            case "arrivedMerchant":
            case "collectedGoods": {
                book.put("status", step.equals("arrivedSender") ? 6 : step.equals("arrivedMerchant") ? 7 : 8);
                if (step.equals("collectedGoods")) {
                    for (Object party : list(s.asMap(book.get("deliveryInfo")).get("recipients"))) s.asMap(party).put("status", "booked");
                }
                info.put("time", now());
                push(userId, step, info);
                return step + " on " + a.get(0);
            }
            case "arrivedRecipient":
            case "delivered": {
                int order = a.size() > 2 ? Integer.parseInt(a.get(2)) : 1;
                for (Object party : list(s.asMap(book.get("deliveryInfo")).get("recipients"))) {
                    if (number(s.asMap(party).get("order")) == order) s.asMap(party).put("status", step.equals("delivered") ? "delivered" : "arrived");
                }
                if (step.equals("delivered")) book.put("status", 8);
                info.put("order", order);
                info.put("time", now());
                push(userId, step, info);
                return step + " " + order + " on " + a.get(0);
            }
            default:
                return "no step " + step;
        }
    }

    /** Now, in the form the app parses the server's times (yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC). */
    private static String now() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.Instant.now());
    }

    /** Pushes a booking event (with its own id, which the app acknowledges, and the booking's id). */
    private void push(String userId, String event, Map<String, Object> info) {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("id", java.util.UUID.randomUUID().toString());
        payload.put("bookId", info.get("bookId"));
        payload.put("info", info);
        s.push(userId, event, payload);
    }

    /** A booking as the app's answers carry it (without the server's own keys). */
    private static Map<String, Object> shown(Map<String, Object> book) {
        Map<String, Object> out = new LinkedHashMap<>(book);
        out.remove("userId");
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // parcels

    /**
     * server package VEHICLE KIND KEY [required] TITLE...: a field of the vehicle type's package form: counter (a
     * count of items), text, photos, check; required ones must be filled before the review (their error says so).
     */
    private String addPackageField(List<String> a) {
        List<String> words = new ArrayList<>(a.subList(3, a.size()));
        boolean required = !words.isEmpty() && words.get(0).equals("required");
        if (required) words.remove(0);
        Map<String, Object> rules = new LinkedHashMap<>();
        rules.put("fieldKey", a.get(2));
        rules.put("titleLabel", String.join(" ", words));
        if (required) rules.put("errorMessage", String.join(" ", words) + " cannot be empty.");
        if (a.get(1).equals("text")) rules.put("characterLimit", 200);
        rules.put("fieldType", a.get(1).equals("counter") ? "Int" : a.get(1).equals("check") ? "Boolean" : "String");
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("componentType", Map.of("counter", "counter-row", "photos", "upload-images-row", "check", "checkbox-row")
                .getOrDefault(a.get(1), "text-area-row"));
        field.put("rules", rules);
        field.put("isRequired", required);
        field.put("available", true);
        menus.computeIfAbsent("parcel-" + a.get(0), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(field);
        return "package field " + a.get(2) + " of " + a.get(0);
    }

    /** A menu: the package form of a parcel vehicle type, as one category. */
    private Object menu(String id) {
        List<Map<String, Object>> items = menus.get(id);
        if (items == null) return Map.of("returnCode", 404);
        Map<String, Object> category = new LinkedHashMap<>();
        category.put("name", id);
        category.put("items", items);
        return Map.of("data", Map.of("categories", List.of(category)));
    }

    /** The photos the app uploads (multipart "files"): kept for the account; their addresses answered. */
    private Object upload(Map<String, Object> rq, Map<String, Object> acc) {
        List<String> out = new ArrayList<>();
        for (Object file : list(rq.get("files"))) {
            String url = "/uploads/" + java.util.UUID.randomUUID() + "-" + s.asMap(file).get("filename");
            photos.computeIfAbsent(String.valueOf(acc.get("userId")), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(url);
            out.add(url);
        }
        return out;
    }

    /**
     * The estimate of a parcel order: the vehicle type's fee over the distance from the pickup to each recipient, less
     * the promo whose code (promoCode) a check answered.
     */
    private Object estimate(Map<String, Object> rq, Map<String, Object> acc) {
        Map<String, Object> out = new LinkedHashMap<>();
        Object[] fee = fees.get(String.valueOf(rq.get("vehicleTypeId")));
        List<Object> recipients = list(rq.get("recipients"));
        if (fee == null || rq.get("pickup") == null || recipients.isEmpty()) return Map.of("returnCode", 1);
        double[] from = lngLat(s.asMap(rq.get("pickup")).get("geo"));
        double total = 0;
        List<Map<String, Object>> parts = new ArrayList<>();
        for (Object r : recipients) {
            total += legFee(fee, from, lngLat(s.asMap(r).get("geo")));
            parts.add(Map.of("menuData", list(s.asMap(r).get("menuData"))));
        }
        total = Math.round(total * 100) / 100.0;
        Map<String, Object> fare = new LinkedHashMap<>();
        fare.put("etaFare", total);
        fare.put("currencyISO", fee[2]);
        Map<String, Object> promo = checkedPromo(acc, rq.get("promoCode"));
        if (promo != null) takeOff(fare, "etaFare", promo);
        Map<String, Object> response = new LinkedHashMap<>(fare);
        response.put("eta", Map.of("fare", fare));
        response.put("recipients", parts);
        out.put("returnCode", 1);
        out.put("response", response);
        return out;
    }

    /**
     * "rq" for a parcel: the order, its stops waiting for the driver, its fee as the estimate gives it, less the promo
     * whose code a check answered. A card is charged through billing, which declines.
     */
    private Object orderParcel(Map<String, Object> rq, Map<String, Object> acc) {
        if (isCard(rq.get("paymentType"))) return declined();
        Map<String, Object> book = newBooking(acc, "delivery");
        Map<String, Object> delivery = s.asMap(rq.get("deliveryInfo"));
        for (Object party : list(delivery.get("recipients"))) s.asMap(party).put("status", "pending");
        book.put("deliveryInfo", delivery);
        book.put("pickup", s.asMap(delivery.get("pickup")).get("address"));
        book.put("status", 0);
        book.put("pickUpTime", rq.getOrDefault("pickUpTime", "Now"));
        book.put("dispatchImmediate", "Now".equals(book.get("pickUpTime")));
        for (String key : List.of("vehicleTypeRequest", "paymentType", "promo", "sessionKey", "createdTime")) {
            if (rq.get(key) != null) book.put(key, rq.get(key));
        }
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("vehicleTypeId", rq.get("vehicleTypeRequest"));
        request.put("pickup", book.get("pickup"));
        List<Object> recipients = new ArrayList<>();
        for (Object party : list(delivery.get("recipients"))) recipients.add(s.asMap(party).get("address"));
        request.put("recipients", recipients);
        Map<String, Object> eta = s.asMap(s.asMap(estimate(request, acc)).get("response"));
        if (eta.get("etaFare") != null) {
            Map<String, Object> fare = new LinkedHashMap<>(Map.of("etaFare", eta.get("etaFare"), "subTotal", eta.get("etaFare"), "currencyISO", eta.get("currencyISO")));
            Map<String, Object> promo = checkedPromo(acc, rq.get("promo"));
            if (promo != null) takeOff(fare, "etaFare", promo);
            book.put("bookETA", fare);
            book.put("currencyISO", eta.get("currencyISO"));
        }
        return created(book);
    }

    // ---------------------------------------------------------------------------------------------------------
    // food and mart

    /** Merchants by id, as the merchant paths answer them (with the fleet and kind they belong to). */
    private final Map<String, Map<String, Object>> merchants = new ConcurrentHashMap<>();

    /** server merchant FLEET ID food|mart LAT,LNG NAME...: a merchant of the fleet there; its menu's id is menu-ID. */
    private String addMerchant(List<String> a) {
        String[] geo = a.get(3).split(",");
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("address", String.join(" ", a.subList(4, a.size())));
        address.put("geo", List.of(Double.parseDouble(geo[1]), Double.parseDouble(geo[0])));
        Map<String, Object> merchant = new LinkedHashMap<>();
        merchant.put("id", a.get(1));
        merchant.put("name", String.join(" ", a.subList(4, a.size())));
        merchant.put("fleetId", a.get(0));
        merchant.put("merchantType", a.get(2));
        merchant.put("address", address);
        merchant.put("menuId", "menu-" + a.get(1));
        merchants.put(a.get(1), merchant);
        return a.get(2) + " merchant " + merchant.get("name") + ": " + a.get(1);
    }

    /** server item MERCHANT ID PRICE CURRENCY NAME...: an item on the merchant's menu. */
    private String addItem(List<String> a) {
        if (!merchants.containsKey(a.get(0))) return "no merchant " + a.get(0);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", a.get(1));
        item.put("name", String.join(" ", a.subList(4, a.size())));
        item.put("price", Double.parseDouble(a.get(2)));
        item.put("currencyISO", a.get(3));
        item.put("available", true);
        menus.computeIfAbsent("menu-" + a.get(0), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(item);
        return "item " + item.get("name") + " of " + a.get(0);
    }

    /** server attribute MERCHANT NAME...: what the merchant is known by (a cuisine, halal), which the module filters by. */
    @SuppressWarnings("unchecked")
    private String addAttribute(List<String> a) {
        Map<String, Object> merchant = merchants.get(a.get(0));
        if (merchant == null) return "no merchant " + a.get(0);
        String name = String.join(" ", a.subList(1, a.size()));
        Map<String, Object> attribute = new LinkedHashMap<>();
        attribute.put("id", name.toLowerCase(Locale.ROOT).replace(' ', '-'));
        attribute.put("name", name);
        ((List<Map<String, Object>>) merchant.computeIfAbsent("attributes", k -> new java.util.concurrent.CopyOnWriteArrayList<>())).add(attribute);
        return "attribute " + name + " of " + a.get(0);
    }

    /** The attributes of the fleet's merchants of the attributeType asked for (food or mart), each once. */
    private Object attributes(Map<String, Object> rq) {
        Map<Object, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> merchant : merchants.values()) {
            if (!merchant.get("fleetId").equals(rq.get("fleetId")) || !merchant.get("merchantType").equals(rq.get("attributeType"))) continue;
            for (Object attribute : list(merchant.get("attributes"))) {
                Map<String, Object> shown = new LinkedHashMap<>(s.asMap(attribute));
                shown.put("attributeType", merchant.get("merchantType"));
                out.putIfAbsent(shown.get("id"), shown);
            }
        }
        return Map.of("data", new ArrayList<>(out.values()));
    }

    /** A home feed (food-FLEET, mart-FLEET, as getFleetInfo's menuAPI names them): the fleet's merchants of that kind. */
    private Object home(String id) {
        int dash = id.indexOf('-');
        if (dash < 0) return Map.of("returnCode", 404);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> merchant : merchants.values()) {
            if (merchant.get("merchantType").equals(id.substring(0, dash)) && merchant.get("fleetId").equals(id.substring(dash + 1))) shown.add(merchant);
        }
        if (shown.isEmpty()) return Map.of("returnCode", 404);
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("id", id);
        home.put("merchantType", id.substring(0, dash));
        home.put("merchants", shown);
        return Map.of("data", home);
    }

    /**
     * The fleet's merchants of the kind asked for (all kinds for the home list), those whose name holds the "search"
     * text; near: only those within 30 km of latitude/longitude, the nearest first, with their distance in km.
     */
    private Object merchants(Map<String, Object> rq, boolean near) {
        List<Map<String, Object>> out = new ArrayList<>();
        String search = String.valueOf(rq.getOrDefault("search", "")).toLowerCase(Locale.ROOT);
        for (Map<String, Object> merchant : merchants.values()) {
            if (!merchant.get("fleetId").equals(rq.get("fleetId"))) continue;
            if (rq.get("merchantType") != null && !merchant.get("merchantType").equals(rq.get("merchantType"))) continue;
            if (!String.valueOf(merchant.get("name")).toLowerCase(Locale.ROOT).contains(search)) continue;
            Map<String, Object> shown = new LinkedHashMap<>(merchant);
            if (near) {
                if (rq.get("latitude") == null || rq.get("longitude") == null) continue;
                double[] here = {Double.parseDouble(String.valueOf(rq.get("longitude"))), Double.parseDouble(String.valueOf(rq.get("latitude")))};
                double km = km(here, lngLat(s.asMap(merchant.get("address")).get("geo")));
                if (km > 30) continue;
                shown.put("distance", Math.round(km * 10) / 10.0);
            }
            out.add(shown);
        }
        if (near) out.sort(java.util.Comparator.comparingDouble(m -> (Double) m.get("distance")));
        return Map.of("data", out);
    }

    /** The menu item of this id, or null. */
    private Map<String, Object> item(Object id) {
        for (Map.Entry<String, List<Map<String, Object>>> menu : menus.entrySet()) {
            if (!menu.getKey().startsWith("menu-")) continue;
            for (Map<String, Object> item : menu.getValue()) if (item.get("id").equals(String.valueOf(id))) return item;
        }
        return null;
    }

    /** The price of the items picked ({itemId, quantity} each) from the menus, and its currency; null for none. */
    private Object[] total(Object picked) {
        double total = 0;
        String currency = null;
        for (Object p : list(picked)) {
            Map<String, Object> item = item(s.asMap(p).get("itemId"));
            if (item == null) continue;
            total += (Double) item.get("price") * number(s.asMap(p).get("quantity"));
            currency = (String) item.get("currencyISO");
        }
        return currency == null ? null : new Object[] {Math.round(total * 100) / 100.0, currency};
    }

    /**
     * The estimate of a food or mart order: the price of the items picked at its merchant (subTotal), the delivery
     * fee of the fleet's food or mart vehicle type from the merchant to the address (etaFare, as a parcel's), and
     * both together (totalOrder), less the promo whose code (promoCode) a check answered.
     */
    private Object estimateFood(Map<String, Object> rq, Map<String, Object> acc) {
        List<Object> from = list(rq.get("merchants"));
        Object[] total = from.isEmpty() ? null : total(s.asMap(from.get(0)).get("menuData"));
        if (total == null) return Map.of("returnCode", 1);
        List<Object> to = list(rq.get("recipients"));
        double fee = deliveryFee(rq.get("fleetId") + "/" + rq.get("jobType"), s.asMap(from.get(0)).get("geo"),
                to.isEmpty() ? null : s.asMap(to.get(0)).get("geo"));
        Map<String, Object> fare = foodFare(total, fee);
        Map<String, Object> promo = checkedPromo(acc, rq.get("promoCode"));
        if (promo != null) takeOff(fare, "totalOrder", promo);
        Map<String, Object> response = new LinkedHashMap<>(fare);
        response.put("eta", Map.of("fare", fare));
        response.put("recipients", List.of());
        return Map.of("returnCode", 1, "response", response);
    }

    /** The food or mart vehicle types of the fleets ("FLEET/food"), as getFleetInfo answered them. */
    private final Map<String, String> deliveryTypes = new ConcurrentHashMap<>();

    /** The delivery fee of the fleet's vehicle type of this kind ("FLEET/food") between two geos; 0 with none set. */
    private double deliveryFee(String kind, Object fromGeo, Object toGeo) {
        Object[] fee = deliveryTypes.containsKey(kind) ? fees.get(deliveryTypes.get(kind)) : null;
        return fee == null ? 0.0 : Math.round(legFee(fee, lngLat(fromGeo), lngLat(toGeo)) * 100) / 100.0;
    }

    /** A vehicle type's fee (base, per km) from one geo to another: the base alone where either is unknown. */
    private static double legFee(Object[] fee, double[] from, double[] to) {
        return (Double) fee[0] + (Double) fee[1] * (from == null || to == null ? 0 : km(from, to));
    }

    /** A food or mart order's fare: the items ({price, currency}) as subTotal, the delivery fee as etaFare, both as totalOrder. */
    private static Map<String, Object> foodFare(Object[] total, double fee) {
        Map<String, Object> fare = new LinkedHashMap<>();
        fare.put("etaFare", fee);
        fare.put("subTotal", total[0]);
        fare.put("totalOrder", Math.round(((Double) total[0] + fee) * 100) / 100.0);
        fare.put("currencyISO", total[1]);
        return fare;
    }

    /**
     * The items of an order ({itemId, quantity} each) as the order's detail shows them: a row with the count and the
     * item's price; a parcel recipient's package form values (with their rules) as the app sent them.
     */
    private Object orderItems(Object picked) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object p : list(picked)) {
            if (s.asMap(p).get("rules") != null) out.add(s.asMap(p));
            Map<String, Object> item = item(s.asMap(p).get("itemId"));
            if (item == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("componentType", "counter-row");
            row.put("rules", Map.of("fieldKey", item.get("id"), "titleLabel", item.get("name"), "fieldType", "String"));
            row.put("fieldValue", String.valueOf(number(s.asMap(p).get("quantity"))));
            row.put("price", Map.of("iso", item.get("currencyISO"), "value", item.get("price")));
            row.put("available", true);
            out.add(row);
        }
        return Map.of("data", out);
    }

    /**
     * "rq" for a food or mart order: picked up at its merchant, for the passenger at the address given, its price the
     * items' as the menu holds them, less the promo whose code a check answered. A card is charged through billing,
     * which declines.
     */
    private Object orderFood(Map<String, Object> rq, Map<String, Object> acc) {
        if (isCard(rq.get("paymentType"))) return declined();
        Map<String, Object> book = newBooking(acc, String.valueOf(rq.get("jobType")));
        Map<String, Object> delivery = s.asMap(rq.get("deliveryInfo"));
        for (Object party : list(delivery.get("recipients"))) s.asMap(party).put("status", "pending");
        book.put("deliveryInfo", delivery);
        List<Object> from = list(delivery.get("merchants"));
        if (!from.isEmpty()) book.put("pickup", s.asMap(from.get(0)).get("address"));
        book.put("status", 0);
        book.put("pickUpTime", rq.getOrDefault("pickUpTime", "Now"));
        book.put("dispatchImmediate", "Now".equals(book.get("pickUpTime")));
        for (String key : List.of("paymentType", "promo", "note", "sessionKey")) if (rq.get(key) != null) book.put(key, rq.get(key));
        Object[] total = from.isEmpty() ? null : total(s.asMap(s.asMap(from.get(0)).get("menuData")).get("selectedItems"));
        if (total != null) {
            List<Object> to = list(delivery.get("recipients"));
            double fee = deliveryFee(acc.get("fleetId") + "/" + rq.get("jobType"), s.asMap(s.asMap(from.get(0)).get("address")).get("geo"),
                    to.isEmpty() ? null : s.asMap(s.asMap(to.get(0)).get("address")).get("geo"));
            Map<String, Object> fare = foodFare(total, fee);
            Map<String, Object> promo = checkedPromo(acc, rq.get("promo"));
            if (promo != null) takeOff(fare, "totalOrder", promo);
            book.put("bookETA", fare);
            book.put("currencyISO", total[1]);
        }
        return created(book);
    }

    // ---------------------------------------------------------------------------------------------------------

    /** A geo value ([lng, lat], as a list or its JSON text), or null. */
    private double[] lngLat(Object geo) {
        Object value = geo instanceof String ? s.gson.fromJson((String) geo, Object.class) : geo;
        if (!(value instanceof List) || ((List<?>) value).size() < 2) return null;
        List<?> list = (List<?>) value;
        return new double[] {((Number) list.get(0)).doubleValue(), ((Number) list.get(1)).doubleValue()};
    }

    /** The great-circle distance in km between two [lng, lat] points. */
    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** A list value (or its JSON text), or an empty list. */
    List<Object> list(Object value) {
        Object parsed = value instanceof String ? s.gson.fromJson((String) value, Object.class) : value;
        return parsed instanceof List ? new ArrayList<>((List<?>) parsed) : new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------------------------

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
        out.put("book", Map.of());
        return out;
    }

    /** The answer to a booking made: the booking, without the server's own keys. */
    private static Object created(Map<String, Object> book) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", true);
        out.put("returnCode", 200);
        out.put("book", shown(book));
        return out;
    }
}
