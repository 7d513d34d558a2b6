// Stand-in for the app's server, which can't be had: on loopback, it keeps in memory what the app sends and answers the app's socket.io requests and HTTP calls from that state.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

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
    /** The fleets of the app's fleet list, by id. */
    final List<String> group = new CopyOnWriteArrayList<>();
    /** Accounts by phone (country code + number). */
    final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    /** The verification code last "sent by SMS" to each phone. */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private SocketIOServer socket;

    private StandInServer() {
        handlers();
    }

    /**
     * Starts on a free loopback port: socket.io under /socket.io/, and the HTTP paths beside it on the same port, as
     * the app reaches both through its one server setting.
     */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(freePort());
        config.setAllowCustomRequests(true);
        server.socket = new SocketIOServer(config);
        server.socket.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "standin-http", server.new HttpHandler());
            }
        });
        for (String event : server.events.keySet()) {
            server.socket.addEventListener(event, Object.class,
                    (client, data, ack) -> server.onEvent(event, client, data, ack));
        }
        server.socket.addDisconnectListener(client -> server.sessions.remove(client.getSessionId()));
        server.socket.start();
        return server;
    }

    /** The server's address, as the app's server setting takes it (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    /**
     * A console step for what the server's other side does (dispatch, drivers, merchants, staff); answers what it
     * prints. {@code fleet ID NAME} adds a fleet that its code reaches; {@code group ID NAME} one that the app's fleet
     * list offers too; {@code code PHONE} tells the code "sent by SMS".
     */
    public String command(String... args) {
        List<String> a = Arrays.asList(args);
        switch (a.get(0)) {
            case "fleet":
            case "group":
                addFleet(a.get(1), String.join(" ", a.subList(2, a.size())), a.get(0).equals("group"));
                return "fleet " + a.get(1) + " added";
            case "code":
                String code = sentCode(a.get(1));
                return code == null ? "no code was sent to " + a.get(1) : "code for " + a.get(1) + ": " + code;
            default:
                throw new IllegalArgumentException("unknown server step: " + a.get(0));
        }
    }

    /** Adds an active fleet, as the fleet code check reports it; a listed one is in the app's fleet list too. */
    public void addFleet(String fleetId, String brandName, boolean listed) {
        Map<String, Object> fleet = new LinkedHashMap<>();
        fleet.put("fleetId", fleetId);
        fleet.put("brandName", brandName);
        fleet.put("name", brandName);
        fleet.put("isActive", true);
        fleets.put(fleetId, fleet);
        if (listed) group.add(fleetId);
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
    }

    // ---------------------------------------------------------------------------------------------------------
    // handlers

    private void handlers() {
        paths.put("/api/setting/getPaxGroupByAppName", (rq, acc) -> group.stream().map(fleets::get).collect(Collectors.toList()));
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
        log("event " + event, request, answer);
        Map<String, Object> answered = asMap(answer);
        Object info = answered.get("info");
        if ("register".equals(event) && Integer.valueOf(1).equals(answered.get("returnCode")) && info != null) {
            sessions.put(client.getSessionId(), String.valueOf(asMap(info).get("userId")));
        }
        if (ack.isAckRequested()) ack.sendAckData(gson.fromJson(gson.toJson(answer), Object.class));
    }

    /** The HTTP paths: query and JSON body are the request's values; the answer is the handler's, as JSON. */
    private final class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, Object> request = new LinkedHashMap<>();
            uri.parameters().forEach((k, v) -> request.put(k, v.size() == 1 ? v.get(0) : v));
            String body = req.content().toString(StandardCharsets.UTF_8);
            if (body.startsWith("{")) request.putAll(asMap(gson.fromJson(body, MAP)));
            Handler handler = paths.get(uri.path());
            Object answer = handler == null ? Map.of("returnCode", 0) : handler.answer(request, null);
            log(req.method() + " " + uri.path(), request, answer);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.copiedBuffer(gson.toJson(answer), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /** With -Dstandin.log=true, each request and its answer go to stderr. */
    private void log(String what, Object request, Object answer) {
        if (Boolean.getBoolean("standin.log")) System.err.println("standin: " + what + " " + gson.toJson(request) + " -> " + gson.toJson(answer));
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

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
