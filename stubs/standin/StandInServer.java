// Stand-in for the app's server, which can't be had: on loopback, it keeps in memory what the app sends and answers the app's socket.io requests and HTTP calls from that state.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's state is what the app has sent it: fleets (seeded with the ones a run offers), accounts by phone,
 * and per account what the screens save. Each socket event and HTTP path the app uses has a handler that reads
 * the request's values and answers from that state; a call with no handler answers returnCode 0 with no data.
 */
public final class StandInServer implements AutoCloseable {

    /** Answers one request: its values (query, JSON body or event data) and the account of the connection. */
    public interface Handler {
        Object answer(Map<String, Object> request, Map<String, Object> account);
    }

    private static final java.lang.reflect.Type MAP = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Handler> events = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();
    /** Fleets by fleet id. */
    final Map<String, Map<String, Object>> fleets = new ConcurrentHashMap<>();
    /** Accounts by phone (country code + number). */
    final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    /** The verification code last "sent by SMS" to each phone. */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private SocketIOServer socket;
    private HttpServer http;

    private StandInServer() {
        handlers();
    }

    /** Starts the socket.io and HTTP sides on free loopback ports. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        server.socket = new SocketIOServer(config);
        for (String event : server.events.keySet()) {
            server.socket.addEventListener(event, Object.class,
                    (client, data, ack) -> server.onEvent(event, client, data, ack));
        }
        server.socket.addDisconnectListener(client -> server.sessions.remove(client.getSessionId()));
        server.socket.start();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::onHttp);
        server.http.start();
        return server;
    }

    /** The socket.io server's address, as the app's socket setting takes it. */
    public String socketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    /** The HTTP server's address, as the app's base URL setting takes it (no trailing slash). */
    public String httpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Adds a fleet the app can choose, as the fleet list and the fleet code check report it. */
    public void addFleet(String fleetId, String brandName, String countryCode) {
        Map<String, Object> fleet = new LinkedHashMap<>();
        fleet.put("fleetId", fleetId);
        fleet.put("brandName", brandName);
        fleet.put("name", brandName);
        fleet.put("countryCode", countryCode);
        fleets.put(fleetId, fleet);
    }

    /** The code an SMS would have carried to this phone (country code + number), or null. */
    public String sentCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Sends a pushed event to the connections of this account (by userId). */
    public void push(String userId, String event, Object payload) {
        Object data = gson.fromJson(gson.toJson(payload), Object.class);
        for (SocketIOClient client : socket.getAllClients()) {
            if (userId.equals(sessions.get(client.getSessionId()))) client.sendEvent(event, data);
        }
    }

    @Override
    public void close() {
        if (socket != null) socket.stop();
        if (http != null) http.stop(0);
    }

    // ---------------------------------------------------------------------------------------------------------
    // handlers

    private void handlers() {
        paths.put("/api/setting/getPaxGroupByAppName", (rq, acc) -> new ArrayList<>(fleets.values()));
        paths.put("/api/fleet/info", (rq, acc) -> {
            Map<String, Object> fleet = fleets.get(String.valueOf(rq.get("fleetId")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("returnCode", fleet == null ? 404 : 200);
            if (fleet != null) out.put("response", fleet);
            return out;
        });
        paths.put("/api/log_level", (rq, acc) -> Map.of("returnCode", 200, "logLevel", 0));
        events.put("register", this::register);
        events.put("logout", (rq, acc) -> Map.of("returnCode", 1));
    }

    /**
     * Sign-in by phone: with no code, a 4-digit code is "sent" and the answer asks for it (2); with the sent code,
     * the account (made on the first sign-in) is connected (1); with another code, 3.
     */
    private Object register(Map<String, Object> rq, Map<String, Object> ignored) {
        Map<String, Object> phone = asMap(rq.get("phone"));
        String number = String.valueOf(phone.getOrDefault("country", "")) + phone.getOrDefault("number", "");
        String code = rq.get("verifyCode") == null ? "" : String.valueOf(rq.get("verifyCode"));
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> info = new LinkedHashMap<>();
        if (code.isEmpty() || !code.equals(sentCodes.get(number))) {
            if (code.isEmpty()) sentCodes.put(number, String.format("%04d", random.nextInt(10000)));
            out.put("returnCode", code.isEmpty() ? 2 : 3);
            info.put("otpMode", "server");
        } else {
            Map<String, Object> account = accounts.computeIfAbsent(number, k -> {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("userId", UUID.randomUUID().toString());
                a.put("phoneNumber", phone.get("number"));
                a.put("countryCode", phone.get("country"));
                return a;
            });
            account.put("fleetId", rq.get("fleetId"));
            info.putAll(account);
            out.put("returnCode", 1);
        }
        out.put("info", info);
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // transport

    private void onEvent(String event, SocketIOClient client, Object data, AckRequest ack) {
        Map<String, Object> request = asMap(data);
        Map<String, Object> account = accountOf(sessions.get(client.getSessionId()));
        Object answer = events.get(event).answer(request, account);
        Map<String, Object> answered = asMap(answer);
        Object info = answered.get("info");
        if ("register".equals(event) && Integer.valueOf(1).equals(answered.get("returnCode")) && info != null) {
            sessions.put(client.getSessionId(), String.valueOf(asMap(info).get("userId")));
        }
        if (ack.isAckRequested()) ack.sendAckData(gson.fromJson(gson.toJson(answer), Object.class));
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        Map<String, Object> request = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) request.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (body.startsWith("{")) request.putAll(asMap(gson.fromJson(body, MAP)));
        Handler handler = paths.get(exchange.getRequestURI().getPath());
        Object answer = handler == null ? Map.of("returnCode", 0) : handler.answer(request, null);
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> accountOf(String userId) {
        if (userId == null) return null;
        for (Map<String, Object> account : accounts.values()) {
            if (userId.equals(account.get("userId"))) return account;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> asMap(Object value) {
        if (value instanceof Map) return (Map<String, Object>) value;
        if (value == null) return new LinkedHashMap<>();
        Object parsed = gson.fromJson(value instanceof String ? (String) value : gson.toJson(value), Object.class);
        return parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
