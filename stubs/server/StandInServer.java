// Stand-in for the Dr Power server (API, OAuth, images, web pages) and for the utilities' (PG&E, SCE) data-sharing sites
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInServer implements HttpHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] SPECS = {"Year Made", "Year made", "Size in CF", "Size (cubic feet)", "Energy New", "Energy use when new", "Class", "Type"};

    private final SecureRandom random = new SecureRandom();
    private final JsonObject settings, catalog, utilities;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, JsonObject> oauthTokens = new HashMap<>();
    private final List<JsonObject> heaAccounts = new ArrayList<>();
    private final Map<String, String[]> grants = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> activationLinksSent = new ArrayList<>();
    private int nextUserId = 1001, nextDeviceId = 1000, nextUpload = 1;
    private String base;

    static class User {
        int id;
        String email, password, key, utilityId, dataUtility, account, state;
        Integer idlew;
        final List<Inst> devices = new ArrayList<>();
        final Map<Integer, JsonObject> tasks = new HashMap<>();
        final List<JsonObject> feedback = new ArrayList<>();
    }

    static class Inst {
        int id, count;
        JsonObject cat, product, measurement;
        Boolean owned;
        String brand, model;
        Integer measured;
        final Map<Integer, String> answers = new HashMap<>();
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    static class Fail extends RuntimeException {
        final int code;
        final String logref;

        Fail(int code, String logref, String message) {
            super(message);
            this.code = code;
            this.logref = logref;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null));
    }

    public static String start(int port) throws IOException {
        return start(port, null);
    }

    // dir holds settings.json and data/; default stubs/server under the working directory (the project root)
    public static String start(int port, String dir) throws IOException {
        StandInServer handler = new StandInServer(new File(dir != null ? dir : System.getProperty("drpower.stubs.server", "stubs/server")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", handler);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    StandInServer(File dir) throws IOException {
        settings = read(new File(dir, "settings.json"));
        catalog = read(new File(dir, "data/catalog.json"));
        utilities = read(new File(dir, "data/utilities.json"));
        for (JsonElement e : settings.getAsJsonArray("admins")) {
            e.getAsJsonObject().addProperty("admin", true);
        }
        JsonObject seed = read(new File(dir, "data/users.json"));
        for (JsonElement e : seed.getAsJsonArray("hea")) {
            heaAccounts.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(o.get("id").getAsInt(), str(o, "email"), str(o, "password"));
            if (o.has("utilityId")) {
                register(u, str(o, "utilityId"), str(o, "utilityId"), str(o, "account"));
            }
            if (o.has("owned")) {
                for (Map.Entry<String, JsonElement> d : o.getAsJsonObject("owned").entrySet()) {
                    Inst i = inst(u, Integer.parseInt(d.getKey()));
                    i.owned = d.getValue().getAsBoolean();
                    i.count = i.owned ? 1 : 0;
                }
            }
        }
    }

    private static JsonObject read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/sandbox/")) {
            path = path.substring(8);
        }
        base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String[] p = path.substring(1).split("/");
        try {
            String rest = String.join("/", Arrays.copyOfRange(p, 1, p.length));
            if (p[0].equals("api")) {
                api(ex, ex.getRequestMethod() + " " + rest.replaceAll("(^|/)\\d+(?=/|$)", "$1#"), Arrays.copyOfRange(p, 1, p.length));
            } else if (p[0].equals("web")) {
                web(ex, rest);
            } else if (p[0].equals("images")) {
                image(ex, rest);
            } else if (p[0].equals("utility") && p.length > 1) {
                consent(ex, p[1]);
            } else {
                throw new Fail(404, "error.notFound", "Not found");
            }
        } catch (Fail f) {
            JsonObject o = new JsonObject();
            o.addProperty("logref", f.logref);
            o.addProperty("message", f.getMessage());
            JsonArray a = new JsonArray();
            a.add(o);
            json(ex, f.code, a);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Internal error: " + e);
        }
    }

    // ---------- API ----------

    private void api(HttpExchange ex, String route, String[] p) throws IOException {
        switch (route) {
            case "GET users/exists":
                if (byEmail(query(ex).get("email")) == null) {
                    throw new Fail(404, "error.notFound", "This e-mail is not registered");
                }
                json(ex, 200, new JsonObject());
                return;
            case "POST login":
                login(ex, body(ex));
                return;
            case "POST login/thirdparty":
                thirdPartyLogin(ex, body(ex));
                return;
            case "POST hea-registration":
                heaRegistration(ex, body(ex));
                return;
            case "GET utility-registration/enabled":
                enabled(ex, query(ex).get("utilityId"));
                return;
            case "GET measurement-devices":
                JsonArray meters = new JsonArray();
                for (JsonElement e : catalog.getAsJsonArray("meters")) {
                    JsonObject m = new JsonObject();
                    for (Map.Entry<String, JsonElement> k : e.getAsJsonObject().entrySet()) {
                        m.add(k.getKey(), k.getKey().equals("buyUrl") && !k.getValue().isJsonNull() ? new JsonPrimitive(base + k.getValue().getAsString()) : k.getValue());
                    }
                    meters.add(m);
                }
                json(ex, 200, meters);
                return;
        }
        User u = auth(ex);
        Inst i = p.length > 1 && p[0].equals("ident-q") ? inst(u, num(p[1])) : null;
        switch (route) {
            case "GET utility-registration":
                if (u.state == null) {
                    throw notRegistered();
                }
                json(ex, 200, registration(u));
                return;
            case "POST utility-registration":
                registerUtility(u, body(ex));
                json(ex, 200, registration(u));
                return;
            case "DELETE utility-registration":
                u.utilityId = u.dataUtility = u.account = u.state = null;
                u.idlew = null;
                json(ex, 200, new JsonObject());
                return;
            case "GET idle-load":
                if (u.state == null) {
                    throw notRegistered();
                } else if (!u.state.equals("completed")) {
                    throw new Fail(404, "idleload.error.waitingForData", "Your utility has not shared your usage data yet.");
                } else if (u.idlew == null) {
                    throw new Fail(404, "idleload.error.noData", "Your utility did not share enough usage data to work out your idle load.");
                }
                send(ex, 200, "text/plain", String.valueOf(u.idlew));
                return;
            case "GET ident-q":
                json(ex, 200, inventory(u));
                return;
            case "DELETE ident-q":
                resetInventory(u);
                json(ex, 200, inventory(u));
                return;
            case "POST ident-q":
                String catId = str(body(ex), "catId");
                for (JsonElement e : catalog.getAsJsonArray("devices")) {
                    if (String.valueOf(e.getAsJsonObject().get("pldbCatId").getAsInt()).equals(catId)) {
                        Inst added = new Inst();
                        added.id = nextDeviceId++;
                        added.cat = e.getAsJsonObject();
                        u.devices.add(added);
                        json(ex, 200, device(u, added));
                        return;
                    }
                }
                throw new Fail(404, "error.notFound", "No device of this category");
            case "GET ident-q/#":
                json(ex, 200, device(u, i));
                return;
            case "DELETE ident-q/#":
                if (i.id >= 1000) {
                    u.devices.remove(i);
                } else {
                    clear(i);
                    i.owned = false;
                }
                json(ex, 200, inventory(u));
                return;
            case "PUT ident-q/#/qty":
                JsonObject qty = body(ex);
                i.count = qty.has("qty") ? qty.get("qty").getAsInt() : 0;
                i.owned = i.count > 0;
                json(ex, 200, inventory(u));
                return;
            case "PUT ident-q/#/brand-model":
                JsonObject bm = body(ex);
                i.brand = str(bm, "brand");
                i.model = str(bm, "model");
                i.product = null;
                for (JsonElement e : i.cat.getAsJsonArray("products")) {
                    JsonObject pr = e.getAsJsonObject();
                    if (str(pr, "brand").equalsIgnoreCase(trim(i.brand)) && str(pr, "model").equalsIgnoreCase(trim(i.model))) {
                        i.product = pr;
                    }
                }
                json(ex, 200, device(u, i));
                return;
            case "POST ident-q/#/measurement":
                JsonObject m = body(ex);
                try {
                    i.measured = Integer.parseInt(trim(str(m, "idlew")));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "error.idlew", "The idle load must be a whole number of watts");
                }
                if (i.measured < 0) {
                    throw new Fail(400, "error.idlew", "The idle load must be a whole number of watts");
                }
                i.measurement = m;
                i.brand = str(m, "brand");
                i.model = str(m, "model");
                json(ex, 200, device(u, i));
                return;
            case "POST ident-q/#/#/#":
                answer(ex, u, i, num(p[2]));
                return;
            case "GET suggestions/brand":
            case "GET suggestions/model":
                suggestions(ex, p[1].equals("brand"));
                return;
            case "GET products/#":
                json(ex, 200, product(num(p[1])));
                return;
            case "PUT tasks/#":
                JsonObject status = body(ex);
                if (task(num(p[1])) == null) {
                    throw new Fail(404, "error.notFound", "No such task");
                }
                status.addProperty("id", num(p[1]));
                u.tasks.put(num(p[1]), status);
                json(ex, 200, status);
                return;
            case "POST feedback":
                u.feedback.add(body(ex));
                json(ex, 200, new JsonObject());
                return;
            case "GET feedback":
                json(ex, 200, GSON.toJsonTree(u.feedback));
                return;
        }
        throw new Fail(404, "error.notFound", "Not found");
    }

    private void login(HttpExchange ex, JsonObject b) throws IOException {
        String email = trim(str(b, "email")), password = str(b, "password");
        User u = byEmail(email);
        if ("register".equals(str(b, "op"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(400, "error.email", "Please enter a valid e-mail address");
            } else if (u != null) {
                throw new Fail(409, "error.emailExists", "An account with this e-mail already exists");
            } else if (password == null || password.length() < 8) {
                throw new Fail(400, "error.password", "The password must have at least 8 characters");
            }
            u = newUser(nextUserId, email, password);
        } else if (u == null) {
            throw new Fail(401, "error.unknownEmail", "This e-mail is not registered");
        } else if (!u.password.equals(password)) {
            throw new Fail(401, "error.badCredentials", "Wrong e-mail or password");
        }
        json(ex, 200, new JsonPrimitive(issue(u)));
    }

    private void thirdPartyLogin(HttpExchange ex, JsonObject b) throws IOException {
        String provider = str(b, "provider"), token = str(b, "mobileAccessToken"), key, email = null;
        if ("hea".equals(provider)) {
            JsonObject a = oauthTokens.get(token);
            if (a == null || a.has("admin")) {
                throw new Fail(401, "error.unauthorized", "The HEA sign-in is not valid, please sign in again");
            }
            key = "hea:" + str(a, "username");
            email = str(a, "email");
        } else if (("facebook".equals(provider) || "google".equals(provider)) && token != null && !token.isEmpty()) {
            key = provider + ":" + token;
        } else {
            throw new Fail(401, "error.unauthorized", "Sign-in with " + provider + " failed");
        }
        User u = null;
        for (User x : users.values()) {
            if (key.equals(x.key)) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser(nextUserId, email, null);
            u.key = key;
        }
        json(ex, 200, new JsonPrimitive(issue(u)));
    }

    private void heaRegistration(HttpExchange ex, JsonObject b) throws IOException {
        String name = str(b, "utilityUsername"), email = trim(str(b, "email"));
        JsonObject acc = utilityAccount(str(b, "utilityId"), name);
        if (acc == null || !str(acc, "password").equals(str(b, "utilityPassword"))) {
            throw new Fail(401, "registration.error.badCredentials", "The utility did not accept this user name and password");
        }
        for (JsonObject h : heaAccounts) {
            if (str(h, "username").equalsIgnoreCase(name) || str(h, "account").equalsIgnoreCase(name)) {
                throw new Fail(409, "registration.error.accountAlreadyExists", "An account already exists for this utility login");
            }
            if (str(h, "email").equalsIgnoreCase(email)) {
                throw new Fail(409, "registration.error.accountAlreadyExistsWithSameEmail", "An account already exists with this e-mail");
            }
        }
        if (byEmail(email) != null) {
            throw new Fail(409, "registration.error.accountAlreadyExistsWithSameEmail", "An account already exists with this e-mail");
        }
        JsonObject h = new JsonObject();
        h.addProperty("username", name);
        h.addProperty("password", str(b, "utilityPassword"));
        h.addProperty("email", email);
        h.addProperty("phone", str(b, "phone"));
        h.addProperty("utilityId", str(b, "utilityId"));
        h.addProperty("account", name);
        heaAccounts.add(h);
        JsonObject o = new JsonObject();
        o.addProperty("username", name);
        json(ex, 200, o);
    }

    private void enabled(HttpExchange ex, String utilityId) throws IOException {
        boolean enabled = false;
        for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject("utilities").entrySet()) {
            if (e.getKey().equals(utilityId) || "all".equals(utilityId)) {
                enabled |= e.getValue().getAsJsonObject().get("enabled").getAsBoolean();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("enabled", enabled);
        o.add("motd", settings.get("motd"));
        o.add("recommendedClientVersion", settings.get("recommendedClientVersion"));
        json(ex, 200, o);
    }

    private User auth(HttpExchange ex) {
        String t = ex.getRequestHeaders().getFirst("Authorization"), runAs = ex.getRequestHeaders().getFirst("X-Run-As");
        if (t != null && t.startsWith("Bearer ")) {
            t = t.substring(7);
        }
        User u = tokens.get(t);
        JsonObject account = oauthTokens.get(t);
        if (u == null && account != null && account.has("admin")) {
            if (runAs == null) {
                throw new Fail(400, "error.runAs", "Support accounts must name the user (X-Run-As)");
            }
            u = users.get(runAs.matches("\\d{1,9}") ? Integer.parseInt(runAs) : -1);
            if (u == null) {
                throw new Fail(401, "error.unknownUser", "No user with this uid");
            }
        } else if (u == null) {
            throw new Fail(401, "error.unauthorized", "Unauthorized");
        } else if (runAs != null && !runAs.equals(String.valueOf(u.id))) {
            throw new Fail(403, "error.forbidden", "Only support accounts may act for another user");
        }
        return u;
    }

    private String issue(User u) {
        String t = hex();
        tokens.put(t, u);
        ChatAccounts.register("visitor." + u.id, "Bearer " + t);
        return t;
    }

    private User newUser(int id, String email, String password) {
        User u = new User();
        u.id = id;
        u.email = email;
        u.password = password;
        nextUserId = Math.max(nextUserId, id + 1);
        resetInventory(u);
        users.put(id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.password != null && u.email.equalsIgnoreCase(trim(email))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject oauthAccount(String name) {
        List<JsonElement> all = new ArrayList<JsonElement>(heaAccounts);
        for (JsonElement e : settings.getAsJsonArray("admins")) {
            all.add(e);
        }
        for (JsonElement e : all) {
            if (str(e.getAsJsonObject(), "username").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------- utility registration and idle load ----------

    private void registerUtility(User u, JsonObject b) {
        String utilityId = str(b, "utilityId");
        if ("demo".equals(utilityId)) {
            int w = b.has("idlew") ? b.get("idlew").getAsInt() : 0;
            if (w <= 0) {
                throw new Fail(400, "registration.error.idlew", "Please enter your idle load in watts");
            }
            register(u, "demo", null, null);
            u.state = "completed";
            u.idlew = w;
        } else if ("hea".equals(utilityId)) {
            JsonObject h = u.key != null && u.key.startsWith("hea:") ? oauthAccount(u.key.substring(4)) : null;
            if (h == null) {
                throw new Fail(400, "registration.error.noHeaAccount", "Please sign in with a HEA account first");
            }
            register(u, "hea", str(h, "utilityId"), str(h, "account"));
        } else {
            JsonObject cfg = settings.getAsJsonObject("utilities").getAsJsonObject(utilityId == null ? "" : utilityId);
            if (cfg == null) {
                throw new Fail(400, "registration.error.utility", "Unknown utility " + utilityId);
            } else if (!cfg.get("enabled").getAsBoolean()) {
                throw new Fail(403, "registration.error.disabled", "New registrations for this utility are closed");
            }
            String grant = trim(str(b, "code")).isEmpty() ? trim(str(b, "cisrId")) : trim(str(b, "code"));
            if (grant.isEmpty()) {
                register(u, utilityId, utilityId, null);
                return;
            }
            String[] g = grants.remove(grant);
            if (g == null || !g[0].equals(utilityId)) {
                throw new Fail(400, "registration.error.badCode", "The utility authorization is not valid, please link again");
            }
            register(u, utilityId, utilityId, g[1]);
        }
    }

    // an account links the data now; no account means the user finishes on a computer
    private void register(User u, String utilityId, String dataUtility, String account) {
        u.utilityId = utilityId;
        u.dataUtility = dataUtility;
        u.account = account;
        u.state = account == null ? "waitingForData" : "completed";
        u.idlew = account == null ? null : idleFromUsage(utilityAccount(dataUtility, account));
    }

    // the always-on draw: mean of the lowest few percent of the hourly readings, in watts
    private Integer idleFromUsage(JsonObject account) {
        List<Double> kwh = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("hourlyKwh")) {
            kwh.add(e.getAsDouble());
        }
        if (kwh.size() < 24) {
            return null;
        }
        Collections.sort(kwh);
        int n = Math.max(1, Math.round(kwh.size() * settings.get("lowestSharePercent").getAsInt() / 100f));
        double sum = 0;
        for (int k = 0; k < n; k++) {
            sum += kwh.get(k);
        }
        return (int) Math.round(sum / n * 1000);
    }

    private JsonObject utilityAccount(String utilityId, String name) {
        JsonElement accounts = utilityId == null ? null : utilities.get(utilityId);
        for (JsonElement e : accounts != null && accounts.isJsonArray() ? accounts.getAsJsonArray() : new JsonArray()) {
            if (str(e.getAsJsonObject(), "username").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject registration(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("utilityId", u.utilityId);
        o.addProperty("state", u.state);
        o.addProperty("idlew", u.idlew == null ? 0 : u.idlew);
        return o;
    }

    private static Fail notRegistered() {
        return new Fail(404, "registration.error.notFound", "No utility account is linked yet");
    }

    // ---------- inventory ----------

    private void resetInventory(User u) {
        u.devices.clear();
        u.tasks.clear();
        for (JsonElement e : catalog.getAsJsonArray("devices")) {
            Inst i = new Inst();
            i.cat = e.getAsJsonObject();
            i.id = i.cat.get("id").getAsInt();
            u.devices.add(i);
        }
    }

    private static void clear(Inst i) {
        i.answers.clear();
        i.brand = i.model = null;
        i.product = i.measurement = null;
        i.measured = null;
        i.count = 0;
    }

    private Inst inst(User u, int id) {
        for (Inst i : u.devices) {
            if (i.id == id) {
                return i;
            }
        }
        throw new Fail(404, "error.notFound", "No device " + id);
    }

    private static int idle(User u) {
        return "completed".equals(u.state) && u.idlew != null ? u.idlew : 0;
    }

    private JsonObject inventory(User u) {
        JsonArray q = new JsonArray(), hogIds = new JsonArray(), recoIds = new JsonArray();
        final Map<Integer, Integer> hogs = new HashMap<>();
        double identified = 0, estimated = 0;
        for (Inst i : u.devices) {
            JsonObject d = device(u, i);
            q.add(d);
            if (Boolean.TRUE.equals(i.owned)) {
                int typ = d.get("idlewTyp").getAsInt(), certainty = d.get("certainty").getAsInt();
                identified += typ * certainty / 100.0;
                estimated += typ * (100 - certainty) / 100.0;
                if (typ > 0) {
                    hogs.put(i.id, typ);
                }
                for (JsonElement t : d.getAsJsonArray("tasks")) {
                    JsonObject task = t.getAsJsonObject();
                    if (task.get("savings").getAsInt() > 0 && !task.get("removed").getAsBoolean() && !task.get("completed").getAsBoolean()) {
                        recoIds.add(i.id);
                        break;
                    }
                }
            }
        }
        List<Integer> order = new ArrayList<>(hogs.keySet());
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return hogs.get(b) - hogs.get(a);
            }
        });
        for (Integer id : order) {
            hogIds.add(id);
        }
        int idle = idle(u);
        JsonObject progress = new JsonObject();
        progress.addProperty("percentEstimated", idle > 0 ? Math.round(100 * estimated / idle) : 0);
        progress.addProperty("percentIdentified", idle > 0 ? Math.min(100, Math.round(100 * identified / idle)) : 0);
        progress.add("hogDeviceIds", hogIds);
        progress.add("recoDeviceIds", recoIds);
        JsonObject o = new JsonObject();
        o.add("progress", progress);
        o.add("q", q);
        return o;
    }

    private List<JsonObject> features(Inst i) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : i.cat.getAsJsonArray("features")) {
            JsonObject f = e.getAsJsonObject(), showIf = f.getAsJsonObject("showIf");
            if (showIf == null || str(showIf, "value").equals(i.answers.get(showIf.get("feature").getAsInt()))) {
                out.add(f);
            }
        }
        return out;
    }

    // min/typ/max watts: a measurement or a known product wins, else each answer moves the catalog estimate
    private int[] watts(Inst i) {
        if (i.measured != null) {
            return new int[]{i.measured, i.measured, i.measured};
        } else if (i.product != null) {
            int w = i.product.get("idlew").getAsInt();
            return new int[]{w, w, w};
        }
        int[] w = {i.cat.get("idlewMin").getAsInt(), i.cat.get("idlewTyp").getAsInt(), i.cat.get("idlewMax").getAsInt()};
        for (JsonObject f : features(i)) {
            String v = i.answers.get(f.get("id").getAsInt());
            if (v != null && f.has("w") && f.getAsJsonObject("w").has(v)) {
                JsonArray delta = f.getAsJsonObject("w").getAsJsonArray(v);
                for (int k = 0; k < 3; k++) {
                    w[k] += delta.get(k).getAsInt();
                }
            }
        }
        w[0] = Math.max(0, w[0]);
        w[1] = Math.max(w[0], w[1]);
        w[2] = Math.max(w[1], w[2]);
        return w;
    }

    private int certainty(Inst i) {
        if (i.measured != null || i.product != null) {
            return 100;
        }
        int base = i.cat.get("certainty").getAsInt(), questions = 0, answered = 0;
        for (JsonObject f : features(i)) {
            if (f.get("featureType").getAsInt() != 5) {
                questions++;
                answered += i.answers.containsKey(f.get("id").getAsInt()) ? 1 : 0;
            }
        }
        return questions == 0 ? base : base + (90 - base) * answered / questions;
    }

    private JsonObject device(User u, Inst i) {
        JsonObject c = i.cat, d = new JsonObject();
        int[] w = watts(i);
        int idle = idle(u);
        d.addProperty("id", i.id);
        for (String k : new String[]{"name", "subtitle", "descr", "pics"}) {
            d.add(k, c.get(k));
        }
        d.addProperty("idlewMin", w[0]);
        d.addProperty("idlewTyp", w[1]);
        d.addProperty("idlewMax", w[2]);
        d.addProperty("certainty", certainty(i));
        d.addProperty("impact", idle > 0 ? Math.min(100, Math.round(100f * w[1] / idle)) : c.get("impact").getAsInt());
        d.addProperty("owned", i.owned);
        d.addProperty("count", i.count);
        d.addProperty("pldbProductId", i.product == null ? 0 : i.product.get("id").getAsInt());
        d.add("pldbCatId", c.get("pldbCatId"));
        d.addProperty("brand", i.brand);
        d.addProperty("model", i.model);
        d.add("enableBrandModelBox", c.get("enableBrandModelBox"));
        JsonArray features = new JsonArray();
        for (JsonObject f : features(i)) {
            JsonObject feature = new JsonObject(), bean = new JsonObject();
            for (String k : new String[]{"id", "featureType", "name", "question", "descr", "range"}) {
                feature.add(k, f.get(k));
            }
            bean.add("feature", feature);
            bean.addProperty("value", i.answers.get(f.get("id").getAsInt()));
            features.add(bean);
        }
        d.add("features", features);
        JsonArray tasks = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject(), task = new JsonObject(), status = u.tasks.get(t.get("id").getAsInt());
            task.add("id", t.get("id"));
            task.add("name", t.get("name"));
            task.add("prompt", t.get("prompt"));
            task.addProperty("savings", Math.round(w[1] * t.get("fraction").getAsDouble() * 8.76 * settings.get("pricePerKwh").getAsDouble()));
            task.addProperty("moreInfoUrl", base + "web/tips/" + str(t, "page") + ".html");
            task.addProperty("removed", status != null && status.has("removed") && status.get("removed").getAsBoolean());
            task.addProperty("completed", status != null && status.has("completed") && status.get("completed").getAsBoolean());
            tasks.add(task);
        }
        d.add("tasks", tasks);
        return d;
    }

    // a yes/no or choice answer (value, Base64 text) or a picture (a file part) for one of the device's features
    private void answer(HttpExchange ex, User u, Inst i, int featureId) throws IOException {
        JsonObject f = null;
        for (JsonObject x : features(i)) {
            if (x.get("id").getAsInt() == featureId) {
                f = x;
            }
        }
        if (f == null) {
            throw new Fail(404, "error.notFound", "No question " + featureId + " for this device");
        }
        Part file = null, value = null;
        for (Part part : multipart(ex)) {
            if (part.filename != null) {
                file = part;
            } else if ("value".equals(part.name)) {
                value = part;
            }
        }
        int type = f.get("featureType").getAsInt();
        if (type == 5) {
            if (file == null) {
                throw new Fail(400, "error.noPicture", "No picture was sent");
            }
            String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
            String path = "uploads/" + u.id + "/" + i.id + "-" + featureId + "-" + nextUpload++ + ext;
            uploads.put(path, file.data);
            i.answers.put(featureId, path);
        } else {
            String v = value == null ? "" : new String(value.data, StandardCharsets.UTF_8).trim();
            if (v.startsWith("\"")) {
                v = new JsonParser().parse(v).getAsString();
            }
            try {
                v = new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8).trim();
            } catch (IllegalArgumentException e) {
                v = "";
            }
            boolean valid = type == 3 && (v.equals("0") || v.equals("1"));
            for (String choice : type == 4 ? str(f, "range").split("\n") : new String[0]) {
                valid |= !v.isEmpty() && choice.startsWith(v + ":");
            }
            if (!valid) {
                throw new Fail(400, "error.badValue", "Not an answer to this question");
            }
            i.answers.put(featureId, v);
        }
        JsonObject o = new JsonObject();
        o.add("progress", inventory(u).get("progress"));
        json(ex, 200, o);
    }

    private void suggestions(HttpExchange ex, boolean brands) throws IOException {
        Map<String, String> q = query(ex);
        String prefix = trim(q.get("q")).toLowerCase();
        Set<String> found = new LinkedHashSet<>();
        for (JsonElement d : catalog.getAsJsonArray("devices")) {
            for (JsonElement e : d.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String v = brands ? str(p, "brand") : str(p, "brand").equalsIgnoreCase(trim(q.get("brand"))) ? str(p, "model") : null;
                if (v != null && v.toLowerCase().startsWith(prefix)) {
                    found.add(v);
                }
            }
        }
        JsonArray a = new JsonArray();
        for (String v : found) {
            JsonObject o = new JsonObject();
            o.addProperty("v", v);
            a.add(o);
        }
        json(ex, 200, a);
    }

    private JsonObject product(int id) {
        for (JsonElement d : catalog.getAsJsonArray("devices")) {
            for (JsonElement e : d.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("id").getAsInt() == id) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"descr", "annkwh", "attribution", "brand", "model"}) {
                        o.add(k, p.get(k));
                    }
                    JsonArray features = new JsonArray();
                    for (int k = 0; k < SPECS.length; k += 2) {
                        JsonObject feature = new JsonObject(), bean = new JsonObject();
                        feature.addProperty("name", SPECS[k]);
                        feature.addProperty("question", SPECS[k + 1]);
                        bean.add("feature", feature);
                        bean.addProperty("value", str(p.getAsJsonObject("specs"), SPECS[k]));
                        features.add(bean);
                    }
                    o.add("features", features);
                    return o;
                }
            }
        }
        throw new Fail(404, "error.notFound", "No product " + id);
    }

    private JsonObject task(int id) {
        for (JsonElement d : catalog.getAsJsonArray("devices")) {
            for (JsonElement t : d.getAsJsonObject().getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("id").getAsInt() == id) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---------- OAuth, web pages, images, utility consent ----------

    private void web(HttpExchange ex, String path) throws IOException {
        Map<String, String> f = form(ex);
        if (path.equals("oauth/token") && ex.getRequestMethod().equals("POST")) {
            oauth(ex, f);
        } else if (path.equals("restoreActivationLink.do")) {
            String msg = "";
            if (ex.getRequestMethod().equals("POST")) {
                msg = "<p>No HEA account matches " + esc(f.get("username")) + ".</p>";
                for (JsonObject h : heaAccounts) {
                    if (str(h, "username").equals(f.get("username")) || str(h, "email").equalsIgnoreCase(trim(f.get("username")))) {
                        activationLinksSent.add(str(h, "email"));
                        msg = "<p>We sent an activation link to " + esc(str(h, "email")) + ".</p>";
                    }
                }
            }
            page(ex, 200, "Reset your HEA password", msg + "<form method=\"post\"><p>User name or e-mail <input name=\"username\"></p>"
                    + "<p><input type=\"submit\" value=\"Send activation link\"></p></form>");
        } else if (path.matches("tips/[a-z-]+\\.html") && catalog.getAsJsonObject("pages").has(path.substring(5, path.length() - 5))) {
            page(ex, 200, "Dr Power tip", "<p>" + esc(str(catalog.getAsJsonObject("pages"), path.substring(5, path.length() - 5))) + "</p>");
        } else {
            page(ex, 404, "Not found", "<p>No such page.</p>");
        }
    }

    // password grant; as the app sends it, the user's name and password are also the client credentials
    private void oauth(HttpExchange ex, Map<String, String> f) throws IOException {
        String id = f.get("client_id"), secret = f.get("client_secret"), basic = ex.getRequestHeaders().getFirst("Authorization");
        if (basic != null && basic.startsWith("Basic ")) {
            String[] c = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            id = c[0];
            secret = c.length > 1 ? c[1] : "";
        }
        JsonObject client = oauthAccount(id), user = oauthAccount(f.get("username"));
        JsonObject o = new JsonObject();
        if (client == null || !str(client, "password").equals(secret)) {
            o.addProperty("error", "invalid_client");
            o.addProperty("error_description", "Bad client credentials");
            json(ex, 401, o);
        } else if (!"password".equals(f.get("grant_type"))) {
            o.addProperty("error", "unsupported_grant_type");
            o.addProperty("error_description", "Unsupported grant type: " + f.get("grant_type"));
            json(ex, 400, o);
        } else if (user == null || !str(user, "password").equals(f.get("password"))) {
            o.addProperty("error", "invalid_grant");
            o.addProperty("error_description", "Bad credentials");
            json(ex, 400, o);
        } else {
            String t = hex();
            oauthTokens.put(t, user);
            o.addProperty("access_token", t);
            o.addProperty("token_type", "bearer");
            // Tokens in this stub never expire and are kept until the process stops, whatever
            // expires_in says. In OAuth 2, expires_in gives the access token's lifetime in
            // seconds.
            o.addProperty("expires_in", 43199);
            o.addProperty("scope", f.containsKey("scope") ? f.get("scope") : "read");
            json(ex, 200, o);
        }
    }

    private void image(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("uploads/")) {
            User u = auth(ex);
            if (!path.startsWith("uploads/" + u.id + "/") || !uploads.containsKey(path)) {
                throw new Fail(404, "error.notFound", "No such picture");
            }
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(path));
            return;
        }
        for (JsonElement d : catalog.getAsJsonArray("devices")) {
            if (d.getAsJsonObject().getAsJsonArray("pics").contains(new JsonPrimitive(path))) {
                send(ex, 200, "image/png", png(path.hashCode() | 0x404040));
                return;
            }
        }
        throw new Fail(404, "error.notFound", "No such picture");
    }

    // a tiny one-colour PNG
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream(), zipped = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int k = 0; k < 16 * 49; k++) {
            pixels.write(k % 49 == 0 ? 0 : rgb >> (16 - 8 * ((k % 49 - 1) % 3)));
        }
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(pixels.toByteArray());
        }
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(o, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", zipped.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.writeInt(data.length);
        o.writeBytes(type);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // the utility's sign-in and consent page (any path under /utility/<id>/); it sends a one-time grant to the app's callback
    private void consent(HttpExchange ex, String utilityId) throws IOException {
        JsonObject cfg = settings.getAsJsonObject("utilities").getAsJsonObject(utilityId);
        if (cfg == null) {
            throw new Fail(404, "error.notFound", "No such utility");
        }
        Map<String, String> f = form(ex);
        String redirect = f.containsKey("redirect_uri") ? f.get("redirect_uri") : str(cfg, "redirectUri"), msg = "";
        if (ex.getRequestMethod().equals("POST")) {
            JsonObject acc = utilityAccount(utilityId, f.get("username"));
            if (acc != null && str(acc, "password").equals(f.get("password"))) {
                String grant = hex();
                grants.put(grant, new String[]{utilityId, f.get("username")});
                String q = utilityId.equals("sce") ? "cisrId=" + grant + "&scope=" + enc(str(cfg, "scope"))
                        : "code=" + grant + (f.containsKey("state") ? "&state=" + enc(f.get("state")) : "");
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + q);
                send(ex, 302, "text/html", new byte[0]);
                return;
            }
            msg = "<p>Wrong user name or password.</p>";
        }
        page(ex, 200, utilityId.toUpperCase() + ": share your energy data with Dr Power", msg
                + "<form method=\"post\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">"
                + (f.containsKey("state") ? "<input type=\"hidden\" name=\"state\" value=\"" + esc(f.get("state")) + "\">" : "")
                + "<p>User name <input name=\"username\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Allow\"></p></form>");
    }

    // ---------- helpers ----------

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "error.badRequest", "Not a number: " + s);
        }
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String esc(String s) {
        return trim(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(trim(s), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        try {
            return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(400, "error.badRequest", "The request body is not a JSON object");
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        return params(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = query(ex);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), m);
        }
        return m;
    }

    private static Map<String, String> params(String s, Map<String, String> m) throws IOException {
        for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        return m;
    }

    private static List<Part> multipart(HttpExchange ex) throws IOException {
        List<Part> parts = new ArrayList<>();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (!bm.find()) {
            return parts;
        }
        byte[] body = readAll(ex.getRequestBody()), delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = indexOf(body, delim, start);
            if (next < 0 || headEnd < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            Part part = new Part();
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            part.name = n.find() ? n.group(1) : null;
            part.filename = fn.find() ? fn.group(1) : null;
            part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            parts.add(part);
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = from; k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) {
                if (a[k + j] != b[j]) {
                    continue outer;
                }
            }
            return k;
        }
        return -1;
    }

    private static void json(HttpExchange ex, int code, JsonElement e) throws IOException {
        send(ex, code, "application/json;charset=UTF-8", GSON.toJson(e));
    }

    private static void page(HttpExchange ex, int code, String title, String body) throws IOException {
        send(ex, code, "text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
