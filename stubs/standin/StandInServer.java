// Stand-in for the app's server, which can't be had: on loopback, it keeps in memory what the app sends and answers the app's socket.io requests and HTTP calls from that state.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's state is what the app has sent it and what the console's {@code server} steps add: fleets, accounts,
 * and per account what the screens save. Each socket event and HTTP path the app uses has a handler that reads the
 * request's values and answers from that state. The core here keeps fleets, accounts and sign-in; each other part of
 * the server (a class beside this one) installs its handlers, commands and state in the constructor.
 */
public final class StandInServer implements AutoCloseable {

    /** Answers one request: its values (query, JSON body or event data) and the signed-in account, or null. */
    public interface Handler {
        Object answer(Map<String, Object> request, Map<String, Object> account);
    }

    /** A console step for the server's other side: its words after the name; answers what the console prints. */
    public interface Command {
        String run(List<String> args);
    }

    private static final java.lang.reflect.Type MAP = new TypeToken<LinkedHashMap<String, Object>>() {}.getType();

    final Gson gson = new Gson();
    final Random random = new Random();
    private final Map<String, Handler> events = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    /** The HTTP paths that answer without a signed-in account. */
    private final Set<String> openPaths = ConcurrentHashMap.newKeySet();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    /** What parts add to the answers of events and paths that another part answers, by event or path. */
    private final Map<String, List<Handler>> answerParts = new ConcurrentHashMap<>();
    /** The account (userId) of each signed-in socket connection. */
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();
    /** The account (userId) of each access token handed out. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Fleets by fleet id. */
    final Map<String, Map<String, Object>> fleets = new ConcurrentHashMap<>();
    /** The fleets of the app's fleet list, by id. */
    final Set<String> group = ConcurrentHashMap.newKeySet();
    /** Accounts by userId: the profile as user_info answers it, and "ime", the device it was made on. */
    final Map<String, Map<String, Object>> accounts = new ConcurrentHashMap<>();
    /**
     * Bookings by bookId, of every kind (rides, intercity, parcels, food orders), as the app's booking answers carry
     * them; "userId" is the passenger's account. The parts that make and move bookings share them.
     */
    final Map<String, Map<String, Object>> bookings = new ConcurrentHashMap<>();
    /** The verification code last "sent by SMS" to each phone (country ISO code + number). */
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private SocketIOServer socket;

    private StandInServer() {
        core();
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
            server.socket.addEventListener(event, Object.class, (client, data, ack) -> {
                try {
                    server.onEvent(event, client, data, ack);
                } catch (RuntimeException e) {
                    // the socket library logs nowhere here: a failed handler is shown, as it leaves the app waiting
                    System.err.println("standin: event " + event + " failed: " + e);
                    throw e;
                }
            });
        }
        server.socket.addDisconnectListener(client ->
            server.log("disconnect", Collections.singletonMap("userId", server.sessions.remove(client.getSessionId())), null));
        server.socket.start();
        return server;
    }

    /** The server's address, as the app's server setting takes it (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    /** Runs a console {@code server} step: its name, then its words. */
    public String command(String... args) {
        Command command = commands.get(args[0]);
        if (command == null) throw new IllegalArgumentException("unknown server step: " + args[0]);
        return command.run(Arrays.asList(args).subList(1, args.length));
    }

    /** Sends a pushed event to the connections of this account. */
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
    // what the parts install

    /** A part's handler of an event; where another part handles it too, a null answer leaves the request to it. */
    void event(String name, Handler handler) {
        Handler other = events.get(name);
        events.put(name, other == null ? handler : (rq, acc) -> {
            Object answer = handler.answer(rq, acc);
            return answer != null ? answer : other.answer(rq, acc);
        });
    }

    /**
     * An HTTP path that only a signed-in account reaches (others get 401 "invalid_request", as a lapsed token); where
     * another part answers it too, a null answer leaves the request to it.
     */
    void path(String path, Handler handler) {
        Handler other = paths.get(path);
        paths.put(path, other == null ? handler : (rq, acc) -> {
            Object answer = handler.answer(rq, acc);
            return answer != null ? answer : other.answer(rq, acc);
        });
    }

    /** An HTTP path that answers before sign-in too. */
    void openPath(String path, Handler handler) {
        paths.put(path, handler);
        openPaths.add(path);
    }

    /** HTTP paths under a prefix (signed-in only): the rest of the path is the request's "path" value. */
    void pathPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    void command(String name, Command command) {
        commands.put(name, command);
    }

    /**
     * A part's fields in the answer of an event or path another part answers: it gets the answer (a map, to add to)
     * as its request, and the account.
     */
    void answerPart(String eventOrPath, Handler part) {
        answerParts.computeIfAbsent(eventOrPath, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(part);
    }

    private Object withParts(String eventOrPath, Object answer, Map<String, Object> account) {
        if (answer instanceof Map) answerParts.getOrDefault(eventOrPath, List.of()).forEach(p -> p.answer(asMap(answer), account));
        return answer;
    }

    // ---------------------------------------------------------------------------------------------------------
    // the core: fleets, accounts, sign-in

    private void core() {
        command("fleet", a -> addFleet(a.get(0), String.join(" ", a.subList(1, a.size())), false));
        command("group", a -> addFleet(a.get(0), String.join(" ", a.subList(1, a.size())), true));
        command("code", a -> {
            String phone = a.get(0).replaceAll("[^0-9]", "");
            for (Map.Entry<String, String> sent : sentCodes.entrySet()) {
                if (sent.getKey().endsWith(phone)) return "code for " + a.get(0) + ": " + sent.getValue();
            }
            return "no code was sent to " + a.get(0);
        });
        command("account", a -> {
            Map<String, Object> phone = Map.of("country", a.get(0), "number", a.get(1));
            Map<String, Object> account = accountByPhone(phone);
            if (account == null) account = newAccount(phone);
            account.put("firstName", a.get(2));
            account.put("lastName", String.join(" ", a.subList(3, a.size())));
            account.put("editedProfile", true);
            return "account " + account.get("userId") + " for " + a.get(0) + " " + a.get(1);
        });
        openPath("/api/setting/getPaxGroupByAppName", (rq, acc) -> group.stream().map(fleets::get).toArray());
        openPath("/api/fleet/info", (rq, acc) -> {
            Map<String, Object> fleet = fleets.get(String.valueOf(rq.get("fleetId")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("returnCode", fleet == null ? 404 : 200);
            if (fleet != null) out.put("response", fleet);
            return out;
        });
        openPath("/api/log_level", (rq, acc) -> Map.of("returnCode", 200, "logLevel", 0));
        openPath("/oauth/app/token", this::token);
        event("register", this::register);
        event("logout", (rq, acc) -> {
            // the account's tokens end with its sign-out
            if (acc != null) tokens.values().removeIf(acc.get("userId")::equals);
            return Map.of("returnCode", 1);
        });
        path("/api/v3/passenger/user_info", (rq, acc) -> userInfo(acc));
        Profiles.install(this);
        Rides.install(this);
        Promos.install(this);
        Orders.install(this);
        Wallets.install(this);
        Misc.install(this);
        Trips.install(this);
    }

    /** Adds an active fleet, as the fleet code check reports it; a listed one is in the app's fleet list too. */
    private String addFleet(String fleetId, String brandName, boolean listed) {
        // a fleet added again keeps the settings it has
        Map<String, Object> fleet = fleets.computeIfAbsent(fleetId, k -> new LinkedHashMap<>());
        fleet.put("fleetId", fleetId);
        fleet.put("brandName", brandName);
        fleet.put("name", brandName);
        fleet.put("isActive", true);
        // a fleet always has its distance unit and its vehicle list's layout (a setting step may change them)
        fleet.putIfAbsent("unitDistance", "km");
        fleet.putIfAbsent("carTypeSelectMode", "vertical");
        if (listed) group.add(fleetId);
        return "fleet " + fleetId + " added";
    }

    /** The account of a phone ({number, country}), or null. */
    Map<String, Object> accountByPhone(Map<String, Object> phone) {
        for (Map<String, Object> account : accounts.values()) {
            Map<String, Object> format = asMap(account.get("phoneFormat"));
            if (String.valueOf(phone.get("number")).equals(format.get("number"))
                    && String.valueOf(phone.get("country")).equals(format.get("country"))) return account;
        }
        return null;
    }

    /**
     * Sign-in by phone ("register"): a stored account signing in again from its device (reLogin) is connected (1);
     * otherwise, with no code, a 4-digit code is "sent" and the answer asks for it (2); with the sent code, the
     * account (made on the first sign-in) is connected (1); with another code, 3. An unknown or inactive fleet: 12.
     */
    private Object register(Map<String, Object> rq, Map<String, Object> ignored) {
        Map<String, Object> phone = asMap(rq.get("phone"));
        String key = String.valueOf(phone.get("country")) + phone.get("number");
        String code = rq.get("verifyCode") == null ? "" : String.valueOf(rq.get("verifyCode"));
        Map<String, Object> fleet = fleets.get(String.valueOf(rq.get("fleetId")));
        Map<String, Object> account = accountByPhone(phone);
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> info = new LinkedHashMap<>();
        out.put("info", info);
        if (fleet == null || !Boolean.TRUE.equals(fleet.get("isActive"))) {
            out.put("returnCode", 12);
            return out;
        }
        boolean again = Boolean.TRUE.equals(rq.get("reLogin")) && account != null
                && String.valueOf(rq.get("ime")).equals(account.get("ime"));
        if (!again && (code.isEmpty() || !code.equals(sentCodes.get(key)))) {
            if (code.isEmpty()) sentCodes.put(key, String.format("%04d", random.nextInt(10000)));
            out.put("returnCode", code.isEmpty() ? 2 : 3);
            // how the code is sent: by this server's SMS, or by the fleet's phone sign-in service ("otpMode": "firebase")
            info.put("otpMode", fleet.getOrDefault("otpMode", "server"));
            return out;
        }
        if (account == null) account = newAccount(phone);
        sentCodes.remove(key);
        // a resumed session (reLogin) stays in the account's fleet: a passenger moves by switchProvider or a new sign-in
        if (!again) account.put("fleetId", fleet.get("fleetId"));
        account.put("ime", rq.get("ime"));
        if (rq.get("language") != null) account.put("language", rq.get("language"));
        info.put("userId", account.get("userId"));
        info.put("fleetId", account.get("fleetId"));
        info.put("phoneFormat", account.get("phoneFormat"));
        info.put("language", account.get("language"));
        out.put("returnCode", 1);
        out.put("imagesUrl", url());
        return out;
    }

    /** A new account for a phone, with its support id: no profile filled in yet (gender -1: none chosen). */
    private Map<String, Object> newAccount(Map<String, Object> phone) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("userId", UUID.randomUUID().toString());
        account.put("phoneFormat", phoneFormat(phone));
        account.put("editedProfile", false);
        // the id the fleet's support staff know the passenger by
        account.put("supportId", String.valueOf(100001 + accounts.size()));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("gender", -1);
        account.put("profile", profile);
        accounts.put(String.valueOf(account.get("userId")), account);
        return account;
    }

    /** A phone as the server formats it: number, country, and the full number with its country's dialling code. */
    static Map<String, Object> phoneFormat(Map<String, Object> phone) {
        Map<String, Object> format = new LinkedHashMap<>();
        format.put("number", phone.get("number"));
        format.put("country", phone.get("country"));
        int code = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(String.valueOf(phone.get("country")));
        format.put("full", "+" + code + phone.get("number"));
        return format;
    }

    /** An app token for a device's account (grant device_token: the device and phone it signed in with). */
    private Object token(Map<String, Object> rq, Map<String, Object> ignored) {
        Map<String, Object> account = accountByPhone(asMap(rq.get("phone")));
        if (account == null || !String.valueOf(rq.get("device_token")).equals(account.get("ime"))) {
            return new Refusal("invalid_grant");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, String.valueOf(account.get("userId")));
        return Map.of("accessToken", token, "refreshToken", UUID.randomUUID().toString());
    }

    /** The profile, with its fleet's settings. */
    private Object userInfo(Map<String, Object> account) {
        Map<String, Object> out = new LinkedHashMap<>(account);
        out.remove("ime");
        Map<String, Object> fleet = fleets.getOrDefault(String.valueOf(account.get("fleetId")), Map.of());
        out.put("fleetInfo", fleet);
        // whether the fleet lets its passengers pay part of a fare from the wallet (a setting staff set)
        if (fleet.get("partialPayment") != null) out.put("partialPayment", fleet.get("partialPayment"));
        return out;
    }

    // ---------------------------------------------------------------------------------------------------------
    // transport

    /** An answer that is an HTTP error (401, or the status given) with this error and code, as the app's API errors come. */
    static final class Refusal {
        final String error;
        final String code;
        final transient int status;

        Refusal(String error) {
            this(401, error, null);
        }

        Refusal(int status, String error, String code) {
            this.status = status;
            this.error = error;
            this.code = code;
        }
    }

    private void onEvent(String event, SocketIOClient client, Object data, AckRequest ack) {
        Map<String, Object> request = asMap(data);
        String userId = sessions.get(client.getSessionId());
        Map<String, Object> account = userId == null ? null : accounts.get(userId);
        Object answer = withParts(event, events.get(event).answer(request, account), account);
        log("event " + event, request, answer);
        Map<String, Object> answered = asMap(answer);
        if ("register".equals(event) && Integer.valueOf(1).equals(answered.get("returnCode"))) {
            sessions.put(client.getSessionId(), String.valueOf(asMap(answered.get("info")).get("userId")));
        }
        if (ack.isAckRequested()) ack.sendAckData(gson.fromJson(gson.toJson(answer), Object.class));
    }

    /**
     * The HTTP paths: query and JSON body are the request's values; the account is the bearer token's. The answer
     * is the handler's, as JSON.
     */
    private final class HttpHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            Map<String, Object> request = new LinkedHashMap<>();
            uri.parameters().forEach((k, v) -> request.put(k, v.size() == 1 ? v.get(0) : v));
            String body = req.content().toString(StandardCharsets.UTF_8);
            if (body.startsWith("{")) request.putAll(asMap(gson.fromJson(body, MAP)));
            else if (HttpPostRequestDecoder.isMultipart(req)) multipart(req, request);
            else new QueryStringDecoder("?" + body).parameters().forEach((k, v) -> request.put(k, v.get(0)));
            String bearer = req.headers().get(HttpHeaderNames.AUTHORIZATION, "").replaceFirst("^Bearer ", "");
            String userId = tokens.get(bearer);
            Map<String, Object> account = userId == null ? null : accounts.get(userId);
            Handler handler = paths.get(uri.path());
            for (Map.Entry<String, Handler> prefix : prefixes.entrySet()) {
                if (handler != null || !uri.path().startsWith(prefix.getKey())) continue;
                handler = prefix.getValue();
                request.put("path", uri.path().substring(prefix.getKey().length()));
            }
            Object answer;
            if (handler == null) answer = Map.of("returnCode", 0);
            else if (account == null && !openPaths.contains(uri.path())) answer = new Refusal("invalid_request");
            else answer = withParts(uri.path(), handler.answer(request, account), account);
            log(req.method() + " " + uri.path(), request, answer);
            HttpResponseStatus status = answer instanceof Refusal ? HttpResponseStatus.valueOf(((Refusal) answer).status) : HttpResponseStatus.OK;
            // a text answer is a page (HTML), bytes a picture (JPEG), any other the JSON of it
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, answer instanceof byte[]
                    ? Unpooled.wrappedBuffer((byte[]) answer)
                    : Unpooled.copiedBuffer(answer instanceof String ? (String) answer : gson.toJson(answer), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE,
                    answer instanceof String ? "text/html" : answer instanceof byte[] ? "image/jpeg" : "application/json");
            res.headers().set(HttpHeaderNames.CONTENT_LENGTH, res.content().readableBytes());
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    /** A file of a multipart body: its name and size (what a request's JSON shows of it) and its bytes. */
    static final class Upload {
        final String filename;
        final long size;
        final transient byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.size = bytes.length;
            this.bytes = bytes;
        }
    }

    /** A multipart body's parts: each file as an Upload in a list under its name, each other part as text. */
    @SuppressWarnings("unchecked")
    private static void multipart(FullHttpRequest req, Map<String, Object> request) {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(req);
        try {
            for (InterfaceHttpData part : decoder.getBodyHttpDatas()) {
                if (part instanceof FileUpload) {
                    FileUpload file = (FileUpload) part;
                    ((List<Object>) request.computeIfAbsent(part.getName(), k -> new java.util.ArrayList<>()))
                            .add(new Upload(file.getFilename(), file.get()));
                } else if (part instanceof Attribute) {
                    request.put(part.getName(), ((Attribute) part).getValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            decoder.destroy();
        }
    }

    /** With -Dstandin.log=true, each request and its answer go to stderr. */
    private void log(String what, Object request, Object answer) {
        if (Boolean.getBoolean("standin.log")) System.err.println("standin: " + what + " " + gson.toJson(request) + " -> " + gson.toJson(answer));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> asMap(Object value) {
        if (value instanceof Map) return (Map<String, Object>) value;
        if (value == null) return new LinkedHashMap<>();
        Object parsed = gson.fromJson(value instanceof String ? (String) value : gson.toJson(value), Object.class);
        return parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
    }

    /** The ports servers of this process took: an app of an earlier run may still be trying its old one. */
    private static final java.util.Set<Integer> USED_PORTS = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static int freePort() throws IOException {
        while (true) {
            try (ServerSocket s = new ServerSocket(0)) {
                if (USED_PORTS.add(s.getLocalPort())) return s.getLocalPort();
            }
        }
    }
}
