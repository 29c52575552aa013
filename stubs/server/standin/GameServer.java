// Stand-in for the game's server, which is not rebuilt here: HTTP on a free loopback port, with the push back end.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game server the app talks to: the API at {@link #url()}, avatars and the settings' pages at
 * {@link #baseUrl()}, and push registrations at {@link #pushUrl()}. All state is in memory.
 */
public final class GameServer {

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Api mApi;
    private final Map<String, Map<String, Object>> mPushRegistrations = new LinkedHashMap<>();
    private final List<String> mRequests = new ArrayList<>();

    private GameServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mApi = new Api("http://127.0.0.1:" + mServer.getAddress().getPort());
        mServer.createContext("/api", this::api);
        mServer.createContext("/avatar/", this::avatar);
        mServer.createContext("/push/registrations", this::push);
        mServer.createContext("/", this::page);
        mServer.setExecutor(mExecutor);
    }

    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** For Constants.sServerUrl. */
    public String url() {
        return baseUrl() + "/api";
    }

    /** For Constants.sServerUrlBase. */
    public String baseUrl() {
        return mApi.mBaseUrl;
    }

    /** The push back end's server URL; registrations go to pushUrl() + "/registrations". */
    public String pushUrl() {
        return baseUrl() + "/push";
    }

    /** Adds an e-mail account and returns its user id. */
    public int addUser(String nickname, String email, String password) {
        return mApi.addUser(nickname, email, null, password).id;
    }

    /** Logs in as session.createFacebook does (token = Facebook id); returns the session id, or null when a new account needs a nickname. */
    public String facebookLogin(String token, String nickname) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("action", "session.createFacebook");
        params.put("token", token);
        params.put("nickname", nickname);
        Object data = ((Map<?, ?>) Json.parse(mApi.dispatch(params, null))).get("data");
        return data == null ? null : (String) ((Map<?, ?>) data).get("session_id");
    }

    /** A new session for a user, to act as that user through {@link #call}. */
    public String sessionFor(int userId) {
        return mApi.newSession(user(userId));
    }

    /**
     * Runs one action as the app would send it, without HTTP: params is a JSON object holding
     * "action" and its parameters (or the JSON body of a game.answerRound call). Returns the reply.
     */
    @SuppressWarnings("unchecked")
    public String call(String sessionId, String params) {
        return mApi.dispatch((Map<String, Object>) Json.parse(params), sessionId);
    }

    public Api.User user(int id) {
        synchronized (mApi) {
            return mApi.users.get(id);
        }
    }

    /** Every game, in creation order (started single-player games replace their unstarted entry). */
    public List<Api.Game> games() {
        synchronized (mApi) {
            return new ArrayList<>(mApi.games);
        }
    }

    /** The latest push registration per device_id, as the JSON bodies that were posted. */
    public Map<String, Map<String, Object>> pushRegistrations() {
        synchronized (mPushRegistrations) {
            return new LinkedHashMap<>(mPushRegistrations);
        }
    }

    /** Each API request as "METHOD URI", in arrival order. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    @SuppressWarnings("unchecked")
    private void api(HttpExchange exchange) throws IOException {
        synchronized (mRequests) {
            mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        }
        Map<String, Object> params = query(exchange.getRequestURI().getRawQuery());
        String reply;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) params.putAll(multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")));
                else params.putAll((Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8)));
            }
            reply = mApi.dispatch(params, exchange.getRequestHeaders().getFirst("NNQ-Session"));
        } catch (RuntimeException e) {
            reply = "{\"result\":false,\"data\":null,\"error\":{\"code\":1301,\"message\":\"Ongeldig verzoek\"}}";
        }
        send(exchange, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void avatar(HttpExchange exchange) throws IOException {
        Api.User user = null;
        try {
            user = user(Integer.parseInt(exchange.getRequestURI().getPath().substring("/avatar/".length())));
        } catch (NumberFormatException e) {
            // Not a user id
        }
        byte[] image = user == null ? null : user.avatar;
        if (image == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
    }

    private void page(HttpExchange exchange) throws IOException {
        Object q = query(exchange.getRequestURI().getRawQuery()).get("q");
        String html = "/".equals(exchange.getRequestURI().getPath()) && q instanceof String ? mApi.page((String) q) : null;
        if (html == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "text/html; charset=UTF-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private void push(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String credentials = null;
        try {
            credentials = auth != null && auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            // Not base64
        }
        if (credentials == null || credentials.indexOf(':') < 1 || credentials.endsWith(":")) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> registration;
        try {
            registration = (Map<String, Object>) Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            registration = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || registration == null || registration.get("device_id") == null) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        synchronized (mPushRegistrations) {
            mPushRegistrations.put(String.valueOf(registration.get("device_id")), registration);
        }
        send(exchange, 200, "application/json; charset=UTF-8", Json.write(registration).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form-encoded UTF-8 parameters; a repeated name (ids[]) becomes a list. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> query(String raw) {
        Map<String, Object> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            Object old = params.get(key);
            if (old == null) {
                params.put(key, key.endsWith("[]") ? new ArrayList<>(List.of(value)) : value);
            } else if (old instanceof List) {
                ((List<Object>) old).add(value);
            }
        }
        return params;
    }

    /** multipart/form-data: text fields as UTF-8 strings, file fields (with a filename) as bytes. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> fields = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = text.substring(start + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            String name = headers.replaceAll("(?s).*[Cc]ontent-[Dd]isposition:[^\r\n]*; name=\"([^\"]*)\".*", "$1");
            byte[] value = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            fields.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            pos = next + 2;
        }
        return fields;
    }
}
