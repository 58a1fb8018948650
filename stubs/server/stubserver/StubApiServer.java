// Stand-in for the app's API server (the real one cannot be had), written for this project's
// tests and start command. It serves the endpoints the app calls from stubs/server/data.json,
// plus the files the app loads from the same host (audio, images, an ICY radio stream).
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern AUDIO = Pattern.compile("/files/audio/(\\d+)\\.mp3");
    private static final int META_INT = 8192;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Set<String> images = new HashSet<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();       // token -> email
    private final Map<String, Long> userCountry = new ConcurrentHashMap<>();    // email -> country id
    private final Map<String, Set<String>> devices = new ConcurrentHashMap<>(); // email -> tokens
    private final List<Map<String, String>> contacts = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public StubApiServer(int port) {
        this(port, "stubs/server/data.json");
    }

    public StubApiServer(int port, String dataFile) {
        try {
            data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonElement c = u.getAsJsonObject().get("country_id");
            if (c != null && !c.isJsonNull()) userCountry.put(str(u, "email"), c.getAsLong());
        }
        collectImages(data);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public void start() { server.start(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public List<Map<String, String>> contacts() { return List.copyOf(contacts); }

    public Set<String> deviceTokens(String email) { return Set.copyOf(devices.getOrDefault(email, Set.of())); }

    public Long countryOf(String email) { return userCountry.get(email); }

    /** Handled requests as "METHOD /path?query", the path and query as sent. */
    public List<String> requests() { return List.copyOf(requests); }

    public static void main(String[] args) {
        StubApiServer s = new StubApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        s.start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String m = ex.getRequestMethod(), p = ex.getRequestURI().getPath();
            requests.add(m + " " + ex.getRequestURI());
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            switch (m + " " + p) {
                case "POST /v1/users/authenticate" -> login(ex, params(body(ex)));
                case "POST /v1/users/forgot_my_password" -> forgot(ex, params(body(ex)));
                case "POST /v1/contact" -> contact(ex, params(body(ex)));
                case "POST /v1/users/me/change_country", "POST /v1/users/me/device_token",
                     "DELETE /v1/users/me/device_token" -> me(ex, m, p);
                case "GET /v1/countries" -> json(ex, 200, data.get("countries"));
                case "GET /v1/radios" -> radios(ex);
                case "GET /v1/podcasts" -> podcasts(ex, q);
                case "GET /v1/podcasts/filter_options" -> {
                    JsonObject o = new JsonObject();
                    for (String k : List.of("units", "editorials", "newsletters")) o.add(k, data.get(k));
                    json(ex, 200, o);
                }
                default -> files(ex, m, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() < 0) json(ex, 500, error("error", e.toString()));
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex, Map<String, String> f) throws IOException {
        JsonObject u = user(f.get("email"));
        if (u == null || !str(u, "password").equals(f.get("password"))) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 401);
            e.addProperty("errors", "Invalid email or password.");
            json(ex, 401, e);
            return;
        }
        byte[] b = new byte[20];
        new SecureRandom().nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, str(u, "email"));
        JsonObject o = new JsonObject();
        o.addProperty("email", str(u, "email"));
        o.addProperty("authentication_token", token);
        json(ex, 200, o);
    }

    private void forgot(HttpExchange ex, Map<String, String> f) throws IOException {
        String email = f.getOrDefault("email", "").trim();
        if (email.isEmpty()) json(ex, 422, errors(List.of("Email can't be blank")));
        else if (user(email) == null) json(ex, 404, error("error", "Email not found"));
        else json(ex, 200, new JsonObject());
    }

    private void contact(HttpExchange ex, Map<String, String> f) throws IOException {
        List<String> errs = new ArrayList<>();
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : List.of("name", "email", "topic", "message")) {
            String v = f.getOrDefault(k, "").trim();
            if (v.isEmpty()) errs.add(Character.toUpperCase(k.charAt(0)) + k.substring(1) + " can't be blank");
            c.put(k, v);
        }
        if (!errs.isEmpty()) {
            json(ex, 422, errors(errs));
            return;
        }
        contacts.add(c);
        json(ex, 201, new JsonObject());
    }

    private void me(HttpExchange ex, String m, String p) throws IOException {
        String email = currentUser(ex);
        Map<String, String> f = m.equals("POST") ? params(body(ex)) : Map.of();
        if (email == null) {
            json(ex, 401, error("error", "Invalid user email or token."));
        } else if (p.endsWith("change_country")) {
            JsonObject c = country(f.get("country_id"));
            if (c == null) {
                json(ex, 404, error("error", "Country not found"));
                return;
            }
            userCountry.put(email, c.get("id").getAsLong());
            json(ex, 200, c);
        } else if (m.equals("DELETE")) {
            devices.remove(email);
            ex.sendResponseHeaders(204, -1);
        } else {
            String token = f.getOrDefault("device_token", "").trim();
            if (token.isEmpty()) {
                json(ex, 422, errors(List.of("Device token can't be blank")));
                return;
            }
            devices.computeIfAbsent(email, k -> ConcurrentHashMap.newKeySet()).add(token);
            json(ex, 201, new JsonObject());
        }
    }

    private void radios(HttpExchange ex) throws IOException {
        JsonArray a = new JsonArray();
        for (JsonElement r : data.getAsJsonArray("radios")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", str(r, "name"));
            o.addProperty("url", baseUrl() + str(r, "path"));
            a.add(o);
        }
        json(ex, 200, a);
    }

    private void podcasts(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject country = null;
        String cid = q.get("country_id");
        if (cid != null && !cid.isEmpty()) {
            if ((country = country(cid)) == null) {
                json(ex, 404, error("error", "Country not found"));
                return;
            }
        } else {
            String email = currentUser(ex);
            Long own = email == null ? null : userCountry.get(email);
            if (own != null) country = country(own.toString());
        }
        Long unit, editorial, newsletter;
        LocalDate day = null;
        try {
            unit = id(q.get("by_unit"));
            editorial = id(q.get("by_editorial"));
            newsletter = id(q.get("by_newsletter"));
            String d = q.get("by_date");
            if (d != null && !d.isEmpty()) day = LocalDate.parse(d, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (RuntimeException e) {
            json(ex, 422, errors(List.of("Invalid filter value")));
            return;
        }
        String name = q.getOrDefault("by_name", "").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("podcasts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            long id = p.get("id").getAsLong();
            if ((country != null && !country.get("id").equals(p.get("country_id")))
                    || !matches(unit, p.get("unit_id")) || !matches(editorial, p.get("editorial_id"))
                    || !matches(newsletter, p.get("newsletter_id"))
                    || (day != null && !LocalDateTime.parse(str(p, "created_at")).toLocalDate().equals(day))
                    || !str(p, "title").toLowerCase(Locale.ROOT).contains(name)) continue;
            p.remove("newsletter_id");
            JsonObject audio = new JsonObject();
            audio.addProperty("url", "/files/audio/" + id + ".mp3");
            p.add("audio_file", audio);
            p.addProperty("deep_link", "radiodow://podcasts/" + id + "?country_id=" + p.get("country_id"));
            list.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("country", country == null ? JsonNull.INSTANCE : country);
        o.add("podcasts", list);
        json(ex, 200, o);
    }

    private void files(HttpExchange ex, String m, String p) throws IOException {
        Matcher a = AUDIO.matcher(p);
        JsonObject radio = null;
        for (JsonElement r : data.getAsJsonArray("radios")) if (str(r, "path").equals(p)) radio = r.getAsJsonObject();
        if (!m.equals("GET")) {
            json(ex, 404, error("error", "Not found"));
        } else if (a.matches() && podcast(a.group(1)) != null) {
            audio(ex, mp3(100));
        } else if (images.contains(p)) {
            send(ex, 200, "image/png", png());
        } else if (radio != null) {
            byte[] audio = mp3(240);
            if (!"1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"))) {
                send(ex, 200, "audio/mpeg", audio);
                return;
            }
            byte[] meta = ("StreamTitle='" + str(radio, "artist") + " - " + str(radio, "title") + "';")
                    .getBytes(StandardCharsets.UTF_8);
            int n = (meta.length + 15) / 16;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < audio.length; i += META_INT) {
                out.write(audio, i, Math.min(META_INT, audio.length - i));
                if (i + META_INT <= audio.length) {
                    out.write(n);
                    out.write(Arrays.copyOf(meta, n * 16));
                }
            }
            ex.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
            send(ex, 200, "audio/mpeg", out.toByteArray());
        } else {
            json(ex, 404, error("error", "Not found"));
        }
    }

    /** Sends audio bytes, honouring a simple "Range: bytes=N-[M]" header. */
    private void audio(HttpExchange ex, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!r.matches()) {
            send(ex, 200, "audio/mpeg", b);
            return;
        }
        long from = Long.parseLong(r.group(1));
        long to = r.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Long.parseLong(r.group(2)));
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, "audio/mpeg", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        send(ex, 206, "audio/mpeg", Arrays.copyOfRange(b, (int) from, (int) to + 1));
    }

    /** MP3 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz): a 4-byte header, zeros up to 417 bytes. */
    private static byte[] mp3(int frames) {
        byte[] b = new byte[frames * 417];
        for (int i = 0; i < b.length; i += 417) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x90;
            b[i + 3] = (byte) 0x64;
        }
        return b;
    }

    /** A 4x4 solid colour RGB PNG. */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 4; y++) {
            raw.write(0);
            for (int x = 0; x < 4; x++) raw.write(new byte[]{(byte) 0x1E, (byte) 0x88, (byte) 0xE5});
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] z = new byte[256];
        z = Arrays.copyOf(z, d.deflate(z));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(int4(body.length));
        out.write(t);
        out.write(body);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) { return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}; }

    private String currentUser(HttpExchange ex) {
        String email = ex.getRequestHeaders().getFirst("user_email");
        String token = ex.getRequestHeaders().getFirst("user_token");
        String owner = token == null ? null : tokens.get(token);
        return owner != null && owner.equalsIgnoreCase(email) ? owner : null;
    }

    private JsonObject user(String email) { return find("users", "email", email == null ? "" : email.trim()); }

    private JsonObject country(String id) { return find("countries", "id", id); }

    private JsonObject podcast(String id) { return find("podcasts", "id", id); }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Long id(String v) { return v == null || v.isEmpty() ? null : Long.valueOf(v); }

    private static boolean matches(Long wanted, JsonElement actual) {
        return wanted == null || (!actual.isJsonNull() && actual.getAsLong() == wanted);
    }

    private static String str(JsonElement o, String key) { return o.getAsJsonObject().get(key).getAsString(); }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> collectImages(x.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectImages);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/images/")) images.add(e.getAsString());
    }

    private static JsonObject error(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, message);
        return o;
    }

    private static JsonObject errors(List<String> messages) {
        JsonObject o = new JsonObject();
        o.add("errors", GSON.toJsonTree(messages));
        return o;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
