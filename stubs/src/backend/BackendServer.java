package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement: the app's HTTPS backend can't be had here, so this small server plays
 * it on this machine (https://localhost:8443/api, the app's backend_url setting). It loads the
 * account data from stubs/account.json, checks e-mail and password on login and hands out a
 * session secret, checks X-Ting-Signature (the md5 scheme of TingApiClient) on every signed call,
 * computes usage summaries from the usage records it holds, and keeps what a call changes.
 */
public final class BackendServer {
    public static final int PORT = 8443;
    private static final String BASE = "/api";
    private static final String DATA = "stubs/account.json";

    private static BackendServer instance;

    private final HttpsServer server;
    private final List<Route> routes = new ArrayList<>();
    /** secret_id → session. */
    private final Map<String, Session> sessions = new HashMap<>();
    private JSONArray accounts;

    /** Starts the server once for this process and returns it. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement did not start", e);
            }
        }
        return instance;
    }

    private BackendServer() throws Exception {
        reset();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        routes();
        server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** Loads the account data file anew and forgets every session. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
            accounts = new JSONObject(text).getJSONArray("accounts");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't load " + DATA, e);
        }
        sessions.clear();
    }

    /** The account with this e-mail, as the server holds it now (changes included). */
    public synchronized JSONObject account(String email) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- routing -------------------------------------------------------------------------

    private interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signed;
        final Handler handler;

        Route(String method, String path, boolean signed, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signed = signed;
            this.handler = handler;
        }
    }

    private static final class Session {
        final JSONObject account;
        final String secret;

        Session(JSONObject account, String secret) {
            this.account = account;
            this.secret = secret;
        }
    }

    /** One request: its body, the path's groups and, on signed calls, the caller's session. */
    private static final class Call {
        JSONObject body;
        Matcher path;
        Session session;

        JSONObject account() {
            return session.account;
        }

        int id(int group) {
            return Integer.parseInt(path.group(group));
        }
    }

    private static final class Reply {
        final int status;
        final JSONObject body;

        Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(JSONObject body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) throws JSONException {
        return new Reply(status, new JSONObject().put("error", message));
    }

    private void route(String method, String path, boolean signed, Handler handler) {
        routes.add(new Route(method, path, signed, handler));
    }

    private void routes() {
        route("POST", "/token", false, this::token);
        route("POST", "/auth", false, this::auth);
        route("POST", "/password/reset", false, this::passwordReset);
        route("POST", "/logout", true, this::logout);
        route("GET", "/plan", true, this::plan);
        route("GET", "/balance", true,
                c -> ok(new JSONObject().put("balance", c.account().getJSONObject("balance"))));
        route("GET", "/account", true, c -> ok(summary(c.account(), 0, true)));
        route("GET", "/subscriptions/(\\d+)/usage", true,
                c -> ok(new JSONObject().put("usage_summary", summary(c.account(), c.id(1), false))));
        route("GET", "/subscriptions", true,
                c -> ok(new JSONObject().put("subscriptions", c.account().getJSONArray("subscriptions"))));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = dispatch(exchange);
            }
        } catch (Exception e) {
            reply = new Reply(500, null);
            e.printStackTrace();
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        String method = exchange.getRequestMethod();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(method) || !m.matches()) {
                continue;
            }
            Call call = new Call();
            call.path = m;
            if (route.signed) {
                call.session = verify(exchange);
                if (call.session == null) {
                    return error(401, "authentication failed");
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            call.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            return route.handler.handle(call);
        }
        return error(404, "Not found");
    }

    /** The session whose secret signed this request, or null when the signature doesn't match. */
    private Session verify(HttpExchange exchange) throws Exception {
        String id = exchange.getRequestHeaders().getFirst("X-Ting-Secret-Id");
        String timestamp = exchange.getRequestHeaders().getFirst("X-Ting-Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("X-Ting-Signature");
        Session session = id == null ? null : sessions.get(id);
        if (session == null || timestamp == null || signature == null) {
            return null;
        }
        String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
        String first = md5(url + " " + exchange.getRequestMethod() + " " + id + " " + timestamp
                + " " + session.secret);
        return md5(first + " " + session.secret).equals(signature) ? session : null;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    // ---- sign-in -------------------------------------------------------------------------

    private Reply token(Call call) throws Exception {
        if (account(call.body.optString("email")) == null) {
            return error(404, "No account with that e-mail");
        }
        return ok(new JSONObject().put("token", UUID.randomUUID().toString()));
    }

    private Reply auth(Call call) throws Exception {
        JSONObject account = account(call.body.optString("email"));
        if (account == null || !account.getString("password").equals(call.body.optString("password"))) {
            return error(401, "Invalid e-mail or password");
        }
        if (account.optBoolean("password_expired")) {
            return error(401, "Your password expired: please reset your password");
        }
        String id = UUID.randomUUID().toString();
        String secret = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, new Session(account, secret));
        return ok(new JSONObject().put("secret", secret).put("secret_id", id)
                .put("user_id", account.getInt("user_id")));
    }

    private Reply passwordReset(Call call) throws Exception {
        JSONObject account = account(call.body.optString("email"));
        if (account == null) {
            return error(404, "No account with that e-mail");
        }
        account.put("password_reset_requested", true);
        return ok(new JSONObject());
    }

    private Reply logout(Call call) {
        sessions.values().removeIf(s -> s == call.session);
        return ok(new JSONObject());
    }

    // ---- plan and usage ------------------------------------------------------------------

    private Reply plan(Call call) throws Exception {
        JSONObject account = call.account();
        return ok(new JSONObject().put("user_id", account.getInt("user_id"))
                .put("current_plan", new JSONObject().put("price_plan", account.getJSONObject("price_plan"))));
    }

    /**
     * The summary object of the current period, computed from the usage records: the whole
     * account's (subscriptionId 0, with its charges and a line per subscription) or one line's.
     */
    private static JSONObject summary(JSONObject account, int subscriptionId, boolean withLines)
            throws JSONException {
        JSONObject usage = account.getJSONObject("usage");
        JSONObject period = account.getJSONObject("billing_period");
        JSONObject result = new JSONObject()
                .put("from_date", period.getString("from_date"))
                .put("to_date", period.getString("to_date"));
        Totals totals = new Totals(usage, subscriptionId);
        result.put("summary", totals.summary());
        result.put("other_summary", new JSONObject()
                .put("international_calls", charges(totals.international))
                .put("roaming_calls", charges(totals.roamingCalls))
                .put("roaming_messages", charges(totals.roamingMessages))
                .put("roaming_data", charges(totals.roamingData))
                .put("da_calls", charges(totals.directoryAssistance)));
        if (withLines) {
            result.put("current_charges", account.getJSONArray("current_charges"));
            JSONArray lines = new JSONArray();
            JSONArray subscriptions = account.getJSONArray("subscriptions");
            for (int i = 0; i < subscriptions.length(); i++) {
                JSONObject sub = subscriptions.getJSONObject(i);
                JSONObject line = new JSONObject(sub.toString());
                line.remove("device");
                line.remove("feature_set");
                Totals own = new Totals(usage, sub.getInt("id"));
                lines.put(line.put("minutes_used", own.minutes).put("messages_used", own.messages)
                        .put("megabytes_used", own.kilobytes / 1024));
            }
            result.put("subscriptions", lines);
        }
        return result;
    }

    private static JSONObject charges(double amount) throws JSONException {
        return new JSONObject().put("charges", Math.round(amount * 100) / 100.0);
    }

    /** Usage and extra charges summed over the records of one line, or all lines for id 0. */
    private static final class Totals {
        int minutes;
        int messages;
        long kilobytes;
        double international;
        double roamingCalls;
        double roamingMessages;
        double roamingData;
        double directoryAssistance;

        Totals(JSONObject usage, int subscriptionId) throws JSONException {
            JSONArray calls = usage.getJSONArray("minutes");
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                if (mine(call, subscriptionId)) {
                    minutes += call.getInt("minutes");
                    international += call.getDouble("ld_charge");
                    roamingCalls += call.getDouble("roaming_charge");
                    directoryAssistance += call.getDouble("da_charge");
                }
            }
            JSONArray texts = usage.getJSONArray("messages");
            for (int i = 0; i < texts.length(); i++) {
                JSONObject text = texts.getJSONObject(i);
                if (mine(text, subscriptionId)) {
                    messages++;
                    if (text.getBoolean("roaming")) {
                        roamingMessages += text.getDouble("extra_charges");
                    }
                }
            }
            JSONArray data = usage.getJSONArray("megabytes");
            for (int i = 0; i < data.length(); i++) {
                JSONObject record = data.getJSONObject(i);
                if (mine(record, subscriptionId)) {
                    kilobytes += record.getLong("kilobytes");
                    roamingData += record.getDouble("roaming_charge");
                }
            }
        }

        private static boolean mine(JSONObject record, int subscriptionId) throws JSONException {
            return subscriptionId == 0 || record.getInt("ting_subscription_id") == subscriptionId;
        }

        JSONObject summary() throws JSONException {
            return new JSONObject().put("minutes_used", minutes).put("messages_used", messages)
                    .put("megabytes_used", kilobytes / 1024).put("kilobytes_used", kilobytes);
        }
    }
}
