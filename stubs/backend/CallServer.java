/*
 * A small working replacement of the app's backend, for running and testing the app on this machine.
 * It follows the client/server contract of the project (JDK HTTP server + Gson only): it keeps each
 * device's state in memory, keyed on the Device-Id header, and computes every answer from it.
 * Countries and their rates per minute come from stubs/backend/countries.csv (relative to the working
 * directory) or from the file named by the system property backend.countries.
 * Run: java -cp <gson jar>:<classes> backend.CallServer [port]   (default port 8790)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public final class CallServer {
    private static final byte[] KEY = "jalmetro-call-k1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "jalmetro-call-iv".getBytes(StandardCharsets.US_ASCII);
    private static final int START_CREDITS = 100, INVITE_CREDITS = 50, AD_CREDITS = 10;
    private static final int MAX_ROULETTE = 5, MAX_REWARDS = 5, MAX_CHECKIN = 7;
    private static final int[] CHECKIN_CREDITS = {5, 10, 15, 20, 25, 30, 50};
    private static final int[] PRIZES = {5, 10, 20, 50, 100, 200, 500};
    private static final int[] PRIZE_WEIGHTS = {35, 30, 18, 9, 5, 2, 1};
    /** The same Canadian area codes ("1" + area code) as the dial pad uses. */
    private static final Set<String> CANADA = Set.of(
            "1403", "1587", "1780", "1825", "1236",
            "1250", "1604", "1672", "1778", "1204", "1431", "1506", "1709", "1782",
            "1902", "1226", "1249", "1289", "1343", "1365", "1416", "1437", "1519", "1548", "1613", "1647", "1705", "1807", "1905",
            "1367", "1418", "1438", "1450", "1514", "1579", "1581", "1819", "1873",
            "1306", "1639", "1867");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private record Country(int id, String iso, String name, String phoneCode, int rate) {}

    private record Product(String id, String price, String discount, int credits, boolean mostChoose, boolean discountStatus) {}

    private static final List<Product> PRODUCTS = List.of(
            new Product("credits_100", "US$0.99", "0.1", 100, false, false),
            new Product("credits_550", "US$4.99", "0.2", 550, true, false),
            new Product("credits_1200", "US$9.99", "0.3", 1200, false, false),
            new Product("credits_2500", "US$19.99", "0.5", 2500, false, true));

    /** A call the voice service connected: whose it is and its rate per minute. */
    private record PlacedCall(String deviceId, int rate) {}

    private static final class Device {
        final String id;
        LocalDate day = LocalDate.now();
        int credits = START_CREDITS, checkinCount, rouletteCount, rewardsCount, dailyEarn, invitedCount;
        boolean inited, todayCheckin;
        List<Product> products = PRODUCTS;
        final Map<Integer, Integer> pendingDraws = new HashMap<>();

        Device(String id) { this.id = id; }

        void earn(int amount) { credits += amount; dailyEarn += amount; }
    }

    private final HttpServer http;
    private final String base;
    private final boolean log;
    private final List<Country> countries;
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, PlacedCall> calls = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private final Set<String> banned = new HashSet<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, BiFunction<Device, JsonObject, Object>> routes = Map.of(
            "api/token", (d, b) -> token(d),
            "api/country/list", (d, b) -> countryList(),
            "api/user/info", (d, b) -> userInfo(d),
            "api/call/info", (d, b) -> callInfo(b),
            "api/call/rate", (d, b) -> callRate(b),
            "api/event", this::event,
            "api/call/status", this::callStatus,
            "api/products", (d, b) -> products(d),
            "api/invite/info", (d, b) -> inviteInfo(d));
    private int nextEventId = 1;

    private CallServer(int port, boolean log) {
        this.log = log;
        this.countries = loadCountries(Path.of(System.getProperty("backend.countries", "stubs/backend/countries.csv")));
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port and returns it. */
    public static CallServer start(int port) {
        return new CallServer(port, false);
    }

    public void stop() {
        http.stop(0);
    }

    /** From now on every request from this device is refused (code 2). */
    public synchronized void banDevice(String deviceId) {
        banned.add(deviceId);
    }

    /** For tests: the next requests to this path, as many as given, fail with HTTP 500. */
    public synchronized void refuse(String path, int times) {
        refusals.put(path, times);
    }

    /** For tests: this device is offered only these products, given as id, price pairs (each 100 credits at rate 0.5). */
    public synchronized void offerProducts(String deviceId, String... idPrices) {
        List<Product> list = new ArrayList<>();
        for (int i = 0; i + 1 < idPrices.length; i += 2) list.add(new Product(idPrices[i], idPrices[i + 1], "0.5", 100, false, false));
        devices.computeIfAbsent(deviceId, Device::new).products = list;
    }

    /** The device's current balance (0 for a device the server has never seen). */
    public synchronized int credits(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? 0 : d.credits;
    }

    public static void main(String[] args) {
        CallServer server = new CallServer(args.length > 0 ? Integer.parseInt(args[0]) : 8790, true);
        System.out.println("CallServer listening on " + server.base);
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String deviceId = ex.getRequestHeaders().getFirst("Device-Id");
            JsonObject body = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            int status = 200;
            try {
                answer = answer(path, deviceId, body);
                if (answer == null) status = 404;
            } catch (RuntimeException e) {
                answer = m("code", 1, "message", String.valueOf(e));
                status = 500;
            }
            byte[] out = status == 404 ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            if (log) System.out.println(ex.getRequestMethod() + " /" + path + " device=" + deviceId + " " + body
                    + " -> " + status + " " + new String(out, StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        }
    }

    private synchronized Object answer(String path, String deviceId, JsonObject body) {
        if (refusals.getOrDefault(path, 0) > 0) {
            refusals.merge(path, -1, Integer::sum);
            throw new IllegalStateException("refused for a test");
        }
        if (path.equals("voice/connect")) return voiceConnect(body);
        if (path.equals("voice/disconnect")) return m("code", 0);
        BiFunction<Device, JsonObject, Object> route = routes.get(path);
        if (route == null && !path.equals("api/user/init")) return null;
        if (deviceId == null || deviceId.isBlank() || banned.contains(deviceId)) {
            return m("code", path.equals("api/token") || path.equals("api/call/status") ? "2" : 2);
        }
        Device d = devices.computeIfAbsent(deviceId, Device::new);
        LocalDate today = LocalDate.now();
        if (!today.equals(d.day)) {
            d.day = today;
            d.rouletteCount = d.rewardsCount = d.dailyEarn = 0;
            d.todayCheckin = false;
        }
        return route == null ? init(d, body) : route.apply(d, body);
    }

    private Object token(Device d) {
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        String token = "AT" + HexFormat.of().formatHex(raw);
        tokens.put(token, d.id);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return m("code", "0", "token", Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 0 the first time a device inits (its starting credits come with its creation on first use), then 1. */
    private Object init(Device d, JsonObject b) {
        if (d.inited) return m("code", 1);
        d.inited = true;
        Device inviter = devices.get(str(b, "invite_code"));
        if (inviter != null && inviter != d) {
            inviter.invitedCount++;
            inviter.earn(INVITE_CREDITS);
        }
        return m("code", 0);
    }

    private Object countryList() {
        return m("countries", countries.stream().map(c -> m("id", c.id, "iso", c.iso,
                "country_name", c.name, "phone_code", Integer.parseInt(c.phoneCode))).toList());
    }

    private Object userInfo(Device d) {
        return m("code", 0, "msg", "ok", "result", m("checkin_count", d.checkinCount, "roulette_count", d.rouletteCount,
                "rewards_count", d.rewardsCount, "credits", d.credits, "daily_earn_credits", d.dailyEarn,
                "max_roulette_count", MAX_ROULETTE, "max_rewards_count", MAX_REWARDS, "max_checkin_count", MAX_CHECKIN,
                "today_checkin", d.todayCheckin, "total_checkin_array", CHECKIN_CREDITS, "invited_one_credits", INVITE_CREDITS));
    }

    private Object callInfo(JsonObject b) {
        Country c = countryOf(str(b, "to"));
        return c == null ? m("code", 1) : m("code", 0, "country", c.name, "country_code", c.iso, "credits", c.rate);
    }

    private Object callRate(JsonObject b) {
        String iso = str(b, "country_code"), prefix = str(b, "prefix");
        for (Country c : countries) {
            if (c.iso.equalsIgnoreCase(iso) && (prefix.isEmpty() || c.phoneCode.equals(prefix))) return m("code", 0, "credits", c.rate);
        }
        return m("code", 1, "credits", 0);
    }

    private Object event(Device d, JsonObject b) {
        switch (str(b, "event_type")) {
            case "checkin" -> {
                if (d.todayCheckin) return failed();
                int credits = CHECKIN_CREDITS[d.checkinCount % CHECKIN_CREDITS.length];
                d.checkinCount++;
                d.todayCheckin = true;
                d.earn(credits);
                return done(credits, nextEventId++);
            }
            case "roulette" -> {
                if (b.has("stage")) {
                    int eventId = integer(b, "event_id");
                    Integer prize = integer(b, "stage") == 1 ? d.pendingDraws.remove(eventId) : null;
                    if (prize == null) return failed();
                    d.earn(prize);
                    return done(prize, eventId);
                }
                if (d.rouletteCount >= MAX_ROULETTE) return failed();
                int prize = drawPrize(), eventId = nextEventId++;
                d.pendingDraws.put(eventId, prize);
                d.rouletteCount++;
                return done(prize, eventId);
            }
            case "reward_ads" -> {
                if (d.rewardsCount >= MAX_REWARDS) return failed();
                d.rewardsCount++;
                d.earn(AD_CREDITS);
                return done(AD_CREDITS, nextEventId++);
            }
            case "call" -> {
                PlacedCall call = calls.get(str(b, "call_sid"));
                if (call == null || !call.deviceId.equals(d.id)) return failed();
                d.credits = Math.max(0, d.credits - call.rate);
                return done(call.rate, nextEventId++);
            }
            case "buy" -> {
                String productId = str(b, "product_id"), purchaseToken = str(b, "purchase_token");
                Product p = PRODUCTS.stream().filter(x -> x.id.equals(productId)).findFirst().orElse(null);
                if (p == null || purchaseToken.isEmpty() || !purchaseTokens.add(purchaseToken)) return failed();
                d.earn(p.credits);
                return done(p.credits, nextEventId++);
            }
            default -> { return failed(); }
        }
    }

    private Object callStatus(Device d, JsonObject b) {
        PlacedCall call = calls.get(str(b, "call_sid"));
        boolean known = call != null && call.deviceId.equals(d.id);
        return m("code", known ? "0" : "1", "answered", known);
    }

    private Object products(Device d) {
        return m("code", 0, "data", d.products.stream().map(p -> m("store_product_id", p.id, "price", p.price,
                "off_discount_rate", p.discount, "credits", p.credits, "most_choose", p.mostChoose,
                "discount_status", p.discountStatus)).toList());
    }

    private Object inviteInfo(Device d) {
        return m("invited_user_count", d.invitedCount, "invited_earn_credits", d.invitedCount * INVITE_CREDITS,
                "invite_url", base + "invite?code=" + URLEncoder.encode(d.id, StandardCharsets.UTF_8));
    }

    /** What the voice service reports when it connects a call: the call is then answered for its device. */
    private Object voiceConnect(JsonObject b) {
        String deviceId = tokens.get(str(b, "token")), to = str(b, "to"), sid = str(b, "call_sid");
        Country c = countryOf(to);
        if (deviceId == null || banned.contains(deviceId)) return m("code", 1, "message", "invalid token");
        if (c == null) return m("code", 1, "message", "no rate for " + to);
        if (sid.isEmpty()) return m("code", 1, "message", "missing call_sid");
        calls.put(sid, new PlacedCall(deviceId, c.rate));
        return m("code", 0);
    }

    /** Longest phone-code prefix of the number; "+1" is Canada for its area codes, else the United States. */
    private Country countryOf(String number) {
        String digits = number.replaceAll("\\D", "");
        for (int len = Math.min(3, digits.length()); len >= 1; len--) {
            String prefix = digits.substring(0, len);
            String iso = !prefix.equals("1") ? null
                    : digits.length() >= 4 && CANADA.contains(digits.substring(0, 4)) ? "CA" : "US";
            for (Country c : countries) {
                if (c.phoneCode.equals(prefix) && (iso == null || c.iso.equals(iso))) return c;
            }
        }
        return null;
    }

    private int drawPrize() {
        int total = 0;
        for (int w : PRIZE_WEIGHTS) total += w;
        int r = random.nextInt(total);
        for (int i = 0; ; i++) {
            if ((r -= PRIZE_WEIGHTS[i]) < 0) return PRIZES[i];
        }
    }

    private static Object done(int credits, int eventId) {
        return m("code", 0, "credits", credits, "event_id", eventId);
    }

    private static Object failed() {
        return m("code", 1, "credits", 0, "event_id", 0);
    }

    private static List<Country> loadCountries(Path file) {
        List<Country> list = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (f.length < 4 || f[0].trim().equals("iso")) continue;
                list.add(new Country(list.size() + 1, f[0].trim(), f[1].trim(), f[2].trim(), Integer.parseInt(f[3].trim())));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return list;
    }

    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int integer(JsonObject b, String key) {
        try {
            return Integer.parseInt(str(b, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, Object> m(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
