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
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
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
    /** The whole data file: accounts[] and the data not kept per account (support hours, help desk). */
    private JSONObject data;
    /** Paths (after /api) whose replies are sent as a text that is not JSON: see garble. */
    private final List<String> garbled = new ArrayList<>();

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
            data = new JSONObject(text);
            accounts = data.getJSONArray("accounts");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't load " + DATA, e);
        }
        sessions.clear();
        garbled.clear();
    }

    /** Until the next reset, replies on this path (after /api) keep their status but their body is not JSON. */
    public synchronized void garble(String path) {
        garbled.add(path);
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

    /** A top-level object of the data, as the server holds it now (changes included). */
    public synchronized JSONObject data(String key) throws JSONException {
        return data.getJSONObject(key);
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
        route("GET", "/balance", true, c -> c.account().has("balance")
                ? ok(new JSONObject().put("balance", c.account().getJSONObject("balance")))
                : new Reply(204, null));
        route("GET", "/account", true, c -> ok(summary(c.account(), 0, true)));
        route("GET", "/subscriptions/(\\d+)/usage", true,
                c -> ok(new JSONObject().put("usage_summary", summary(c.account(), c.id(1), false))));
        route("GET", "/subscriptions/(\\d+)/usage_details", true, this::usageDetails);
        route("GET", "/subscriptions", true,
                c -> ok(new JSONObject().put("subscriptions", c.account().getJSONArray("subscriptions"))));
        route("POST", "/subscriptions/(\\d+)/features", true, this::updateFeatureSet);
        route("POST", "/subscriptions/(\\d+)/nickname", true, this::nickname);
        route("GET", "/devices", true, this::devices);
        route("GET", "/referral", true, this::referral);
        route("GET", "/referral/transactions", true, this::referralTransactions);
        route("GET", "/bill_history", true, this::billHistory);
        route("GET", "/work_hours", false, c -> ok(new JSONObject().put("work_hours", data.getJSONObject("work_hours"))));
        route("GET", "/zendesk", true, this::zendesk);
        route("GET", "/alerts", true, c -> ok(new JSONObject().put("alerts", alerts(c.account()))));
        route("POST", "/alerts", true, this::createAlert);
        route("POST", "/alerts/(\\d+)/update", true, this::updateAlert);
        route("POST", "/alerts/(\\d+)/destroy", true, this::destroyAlert);
        route("GET", "/cloud/status", true, c -> ok(new JSONObject().put("status", cloudStatus(c.account()))));
        route("POST", "/cloud/update", true, this::cloudUpdate);
        route("POST", "/messaging", true, this::registerPush);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        boolean garble;
        try {
            synchronized (this) {
                reply = dispatch(exchange);
                garble = garbled.contains(exchange.getRequestURI().getPath().substring(BASE.length()));
            }
        } catch (Exception e) {
            reply = new Reply(500, null);
            garble = false;
            e.printStackTrace();
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        if (garble) {
            out = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
        }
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

    // ---- lines and devices ---------------------------------------------------------------

    /** The account's subscription with this id, or null. */
    private static JSONObject subscription(JSONObject account, int id) throws JSONException {
        JSONArray subscriptions = account.getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            if (subscriptions.getJSONObject(i).getInt("id") == id) {
                return subscriptions.getJSONObject(i);
            }
        }
        return null;
    }

    /** Each subscription's device, with the line it serves as a skinny subscription. */
    private Reply devices(Call call) throws Exception {
        JSONArray subscriptions = call.account().getJSONArray("subscriptions");
        JSONArray devices = new JSONArray();
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject line = new JSONObject(subscriptions.getJSONObject(i).toString());
            JSONObject device = (JSONObject) line.remove("device");
            line.remove("feature_set");
            devices.put(new JSONObject().put("name", device.getString("name"))
                    .put("active", device.getBoolean("active")).put("subscription", line));
        }
        return ok(new JSONObject().put("devices", devices));
    }

    /** Applies the features to the line's stored feature set; only an active line takes changes. */
    private Reply updateFeatureSet(Call call) throws Exception {
        JSONObject line = subscription(call.account(), call.id(1));
        if (line == null) {
            return error(404, "Not found");
        }
        JSONObject features = call.body.optJSONObject("features");
        if (features == null) {
            return error(400, "No features given");
        }
        if (!"active".equals(line.optString("state"))) {
            return error(409, "This line is not active; its features can't be changed");
        }
        JSONObject stored = line.getJSONObject("feature_set");
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = features.get(key);
            // forwarding targets are kept as numbers; false (off) is kept as no number
            if ((key.equals("call_forward_busy") || key.equals("call_forward_no_answer"))
                    && Boolean.FALSE.equals(value)) {
                value = "";
            }
            stored.put(key, value);
        }
        return ok(new JSONObject().put("subscription", line));
    }

    /** Sets the line's nickname; a missing nickname clears it. */
    private Reply nickname(Call call) throws Exception {
        JSONObject line = subscription(call.account(), call.id(1));
        if (line == null) {
            return error(404, "Not found");
        }
        line.put("nickname", call.body.isNull("nickname") ? JSONObject.NULL : call.body.getString("nickname"));
        return ok(new JSONObject().put("subscription", line));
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

    /**
     * One line's usage details (id 0: the whole account's): its summary object with the period's
     * call, message and data records of that line (of every line for id 0).
     */
    private Reply usageDetails(Call call) throws Exception {
        int id = call.id(1);
        JSONObject account = call.account();
        if (id != 0 && subscription(account, id) == null) {
            return error(404, "Not found");
        }
        JSONObject details = summary(account, id, id == 0);
        JSONObject usage = account.getJSONObject("usage");
        for (String kind : new String[] {"minutes", "messages", "megabytes"}) {
            JSONArray all = usage.getJSONArray(kind);
            JSONArray records = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (Totals.mine(all.getJSONObject(i), id)) {
                    records.put(all.getJSONObject(i));
                }
            }
            details.put(kind, records);
        }
        return ok(new JSONObject().put("usage_details", details));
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

    // ---- alerts, notification settings and push ----------------------------------------------

    /** The account's alerts, created empty the first time. */
    private static JSONArray alerts(JSONObject account) throws JSONException {
        if (!account.has("alerts")) {
            account.put("alerts", new JSONArray());
        }
        return account.getJSONArray("alerts");
    }

    /** The index of the alert with this id in the account's alerts, or -1. */
    private static int alertIndex(JSONObject account, int id) throws JSONException {
        JSONArray alerts = alerts(account);
        for (int i = 0; i < alerts.length(); i++) {
            if (alerts.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the settable fields of an alert from the request to the stored alert, or gives the
     * reason they are refused: threshold 1..99999, a known suspend value, arrays of recipients.
     */
    private static String applyAlert(JSONObject body, JSONObject alert) throws JSONException {
        int threshold = body.optInt("threshold", 0);
        if (threshold < 1 || threshold > 99999) {
            return "Threshold must be from 1 to 99999";
        }
        String suspend = body.isNull("suspend") ? null : body.getString("suspend");
        if (suspend != null && !suspend.matches("(device|voice|text|data)(-end-of-period)?")) {
            return "Unknown service to suspend: " + suspend;
        }
        JSONArray emails = body.optJSONArray("notify_via_email");
        JSONArray phones = body.optJSONArray("notify_via_sms");
        if (emails == null || phones == null) {
            return "notify_via_email and notify_via_sms must be lists";
        }
        alert.put("threshold", threshold).put("notify_via_cloud", body.optBoolean("notify_via_cloud"))
                .put("suspend", suspend == null ? JSONObject.NULL : suspend)
                .put("notify_via_email", emails).put("notify_via_sms", phones);
        return null;
    }

    /** A new alert on the whole account (subscription_id 0 or none) or on one of its lines. */
    private Reply createAlert(Call call) throws Exception {
        JSONObject account = call.account();
        String klass = call.body.optString("klass");
        if (!klass.matches("minutes|messages|megabytes")) {
            return error(422, "Invalid alert type");
        }
        int line = call.body.optInt("subscription_id", 0);
        if (line != 0 && subscription(account, line) == null) {
            return error(422, "No such line on this account");
        }
        JSONArray alerts = alerts(account);
        int id = 0;
        for (int i = 0; i < alerts.length(); i++) {
            id = Math.max(id, alerts.getJSONObject(i).getInt("id"));
        }
        JSONObject alert = new JSONObject().put("id", id + 1).put("klass", klass)
                .put("subscription_id", line == 0 ? JSONObject.NULL : line).put("trigered_at", JSONObject.NULL);
        String refused = applyAlert(call.body, alert);
        if (refused != null) {
            return error(422, refused);
        }
        alerts.put(alert);
        return ok(new JSONObject().put("alerts", alerts));
    }

    /** Changes an alert's threshold, recipients and suspension; its kind and line stay. */
    private Reply updateAlert(Call call) throws Exception {
        int index = alertIndex(call.account(), call.id(1));
        if (index < 0) {
            return error(404, "Not found");
        }
        JSONObject alert = alerts(call.account()).getJSONObject(index);
        String refused = applyAlert(call.body, new JSONObject(alert.toString()));
        if (refused != null) {
            return error(422, refused);
        }
        applyAlert(call.body, alert);
        return ok(new JSONObject().put("alerts", alerts(call.account())));
    }

    private Reply destroyAlert(Call call) throws Exception {
        int index = alertIndex(call.account(), call.id(1));
        if (index < 0) {
            return error(404, "Not found");
        }
        alerts(call.account()).remove(index);
        return ok(new JSONObject().put("alerts", alerts(call.account())));
    }

    /** Whether the account gets its own notifications pushed, and marketing ones. */
    private static JSONObject cloudStatus(JSONObject account) throws JSONException {
        return new JSONObject()
                .put("notify_via_cloud", account.optBoolean("notify_via_cloud", true))
                .put("receive_marketing_notifications", account.optBoolean("receive_marketing_notifications", false));
    }

    /** Sets the flags the request carries (each a boolean); the others stay. */
    private Reply cloudUpdate(Call call) throws Exception {
        JSONObject account = call.account();
        for (String key : new String[] {"notify_via_cloud", "receive_marketing_notifications"}) {
            if (call.body.has(key)) {
                if (!(call.body.get(key) instanceof Boolean)) {
                    return error(400, key + " must be true or false");
                }
                account.put(key, call.body.getBoolean(key));
            }
        }
        return ok(new JSONObject().put("status", cloudStatus(account)));
    }

    /** Records a device's push token for the account (kept once). */
    private Reply registerPush(Call call) throws Exception {
        String token = call.body.optString("registration_id");
        if (!"google".equals(call.body.optString("cloud_type")) || token.isEmpty()) {
            return error(400, "cloud_type google and a registration_id are required");
        }
        JSONObject account = call.account();
        if (!account.has("push_tokens")) {
            account.put("push_tokens", new JSONArray());
        }
        JSONArray tokens = account.getJSONArray("push_tokens");
        for (int i = 0; i < tokens.length(); i++) {
            if (tokens.getString(i).equals(token)) {
                return ok(new JSONObject().put("registration_id", token));
            }
        }
        tokens.put(token);
        return ok(new JSONObject().put("registration_id", token));
    }

    // ---- bill history ----------------------------------------------------------------------

    /**
     * The bill history as the account holds it; each refund is given its original order and the
     * refunded items, looked up in the account's orders by id.
     */
    private Reply billHistory(Call call) throws Exception {
        JSONObject stored = call.account().optJSONObject("bill_history");
        if (stored == null) {
            stored = new JSONObject();
        }
        JSONObject history = new JSONObject();
        for (String key : new String[] {"billing_periods", "transaction_list", "payments", "orders"}) {
            history.put(key, stored.optJSONArray(key) == null ? new JSONArray() : stored.getJSONArray(key));
        }
        JSONArray refunds = new JSONArray();
        JSONArray storedRefunds = stored.optJSONArray("refunds");
        for (int i = 0; storedRefunds != null && i < storedRefunds.length(); i++) {
            JSONObject refund = new JSONObject(storedRefunds.getJSONObject(i).toString());
            JSONObject order = find(history.getJSONArray("orders"), refund.getInt("original_order_id"));
            JSONArray ids = refund.getJSONArray("item_ids");
            JSONArray items = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                items.put(find(order.getJSONArray("items"), ids.getInt(j)));
            }
            refunds.put(refund.put("original_order", order).put("items", items));
        }
        return ok(new JSONObject().put("bill_history", history.put("refunds", refunds)));
    }

    /** The object with this id in the array. */
    private static JSONObject find(JSONArray array, int id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt("id") == id) {
                return array.getJSONObject(i);
            }
        }
        throw new JSONException("no id " + id);
    }

    // ---- support ---------------------------------------------------------------------------

    /**
     * The help desk's sign-in link for the caller: a JWT (HS256 with the help desk's shared secret)
     * naming the account's user, on the help desk's single sign-on address; the app adds return_to.
     */
    private Reply zendesk(Call call) throws Exception {
        JSONObject desk = data.getJSONObject("zendesk");
        JSONObject account = call.account();
        JSONObject claims = new JSONObject().put("iat", System.currentTimeMillis() / 1000)
                .put("jti", UUID.randomUUID().toString())
                .put("email", account.getString("email"))
                .put("external_id", account.getInt("user_id"));
        String unsigned = base64Url(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString().getBytes(StandardCharsets.UTF_8))
                + "." + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(desk.getString("shared_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String jwt = unsigned + "." + base64Url(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        return ok(new JSONObject().put("url", desk.getString("sso_url") + "?jwt=" + jwt));
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- referral --------------------------------------------------------------------------

    /** The referral status: credits earned and times used are summed from its credits. */
    private Reply referral(Call call) throws Exception {
        JSONObject referral = call.account().optJSONObject("referral");
        if (referral == null) {
            return error(404, "No referral for this account");
        }
        JSONArray credits = referral.getJSONArray("transactions");
        double amount = 0;
        for (int i = 0; i < credits.length(); i++) {
            amount += credits.getJSONObject(i).getDouble("amount");
        }
        return ok(new JSONObject().put("customer_referral_data", new JSONObject()
                .put("promo_code", referral.getJSONObject("promo_code"))
                .put("landing_page_url", referral.getString("landing_page_url"))
                .put("amount", Math.round(amount * 100) / 100.0)
                .put("times_used", credits.length())));
    }

    private Reply referralTransactions(Call call) throws Exception {
        JSONObject referral = call.account().optJSONObject("referral");
        if (referral == null) {
            return error(404, "No referral for this account");
        }
        return ok(new JSONObject().put("transactions", referral.getJSONArray("transactions")));
    }
}
