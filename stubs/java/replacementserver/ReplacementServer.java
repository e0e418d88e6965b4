/*
 * Replacement for the app's two servers (the showcase server of apps and the incidence report
 * hub), which cannot be reached here. One HTTP port answers both, from the data files in
 * stubs/server: the app catalogue, notifications, categories, the hub's owners and incidence
 * types, images and PDFs. Forms, logs, push tokens and incidences sent to it are kept in memory
 * while it runs.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=replacementserver.ReplacementServer -Dexec.args="8080"
 */
package replacementserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ReplacementServer {

    private final File dataDir;
    private final HttpServer server;
    /** The app catalogue; a run may change it while the server runs. */
    public final JsonArray apps;
    private final JsonObject notifications;
    private final JsonObject categories;
    private final JsonObject owners;

    /** What clients sent, for a run to read back. */
    public final List<JsonObject> forms = new CopyOnWriteArrayList<>();
    public final List<String> loggedContents = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pushRegistrations = new CopyOnWriteArrayList<>();
    public final List<JsonObject> appRequests = new CopyOnWriteArrayList<>();
    public final List<JsonObject> searchRequests = new CopyOnWriteArrayList<>();
    /** Every request, as "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> incidences = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    /** Upload tokens handed out for an incidence's next photo, by the SHA-256 the client sends. */
    private final Map<String, String> photoTokens = new HashMap<>();
    private int nextNumber = 1;

    public ReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        apps = readJson("apps.json").getAsJsonArray();
        notifications = readJson("notifications.json").getAsJsonObject();
        categories = readJson("categories.json").getAsJsonObject();
        owners = readJson("hub.json").getAsJsonObject();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/server");
        ReplacementServer server = new ReplacementServer(port, data);
        server.start();
        System.out.println("Replacement server on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            requests.add(exchange.getRequestMethod() + " " + path);
            String[] parts = path.split("/");
            byte[] body = readAll(exchange.getRequestBody());

            if (path.startsWith("api/v1/photo/")) {
                byte[] photo;
                synchronized (this) { photo = photos.get(parts[3]); }
                if (photo == null) send(exchange, 404, "text/plain", new byte[0]);
                else send(exchange, 200, "image/jpeg", photo);
            } else if (path.startsWith("api/v1/")) {
                api(exchange, parts[2], body);
            } else if (path.startsWith("resource/pdf/")) {
                File pdf = new File(dataDir, "pdf/" + new File(parts[2]).getName());
                if (!pdf.isFile()) send(exchange, 404, "text/plain", new byte[0]);
                else send(exchange, 200, "application/pdf", "HEAD".equals(exchange.getRequestMethod()) ? null : Files.readAllBytes(pdf.toPath()));
            } else if (path.startsWith("resource/") || path.startsWith("resources/category/")) {
                image(exchange, parts);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String call, byte[] body) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        switch (call) {
            case "app": app(exchange, json(body)); return;
            case "search": sendJson(exchange, search(json(body))); return;
            case "form": sendJson(exchange, form(json(body))); return;
            case "notifications": sendJson(exchange, orEmpty(notifications, json(body).get("userId"))); return;
            case "categories": sendJson(exchange, orEmpty(categories, json(body).get("userId"))); return;
            case "log":
                loggedContents.add(json(body).get("contentId").getAsString());
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            case "registerPush":
                pushRegistrations.add(json(body));
                sendJson(exchange, new JsonObject());
                return;
            case "defaults": sendJson(exchange, defaults(form(body, type).get("id"))); return;
            case "types": sendJson(exchange, types(form(body, type).get("id"))); return;
            case "create": sendJson(exchange, create(json(body))); return;
            case "addPhoto": sendJson(exchange, addPhoto(body, type)); return;
            case "addNote": sendJson(exchange, addNote(json(body))); return;
            case "incidences": sendJson(exchange, incidences(json(body))); return;
            default: send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // ------------------------------------------------------------------ showcase server

    private JsonObject findApp(String id) {
        String bare = id.replaceFirst("^[@-]", "");
        for (JsonElement element : apps) {
            JsonObject app = element.getAsJsonObject();
            if (id.startsWith("-") ? app.getAsJsonObject("contents").has(bare) : app.get("publicId").getAsString().equals(bare)) {
                return app;
            }
        }
        return null;
    }

    private static JsonObject error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        return error;
    }

    private void app(HttpExchange exchange, JsonObject request) throws IOException {
        appRequests.add(request);
        JsonObject app = findApp(request.get("id").getAsString());
        if (app == null) {
            sendJson(exchange, error(-120));
        } else if (request.has("parentId") && app.has("parentId")
                && !app.get("parentId").getAsString().equals(request.get("parentId").getAsString())) {
            sendJson(exchange, error(-140));
        } else if (request.has("lastModificationDate")
                && request.get("lastModificationDate").getAsString().equals(app.get("lastModificationDate").getAsString())) {
            send(exchange, 204, "application/json", null);
        } else {
            sendJson(exchange, app);
        }
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonArray search(JsonObject request) {
        searchRequests.add(request);
        String text = plain(request.get("text").getAsString().trim());
        JsonObject options = request.getAsJsonObject("options");
        boolean beginning = options.get("beginning").getAsBoolean();
        String where = options.get("where").getAsString();
        JsonObject geo = request.getAsJsonObject("geo");
        String parent = request.has("parentId") ? request.get("parentId").getAsString() : null;

        JsonArray result = new JsonArray();
        for (JsonElement element : apps) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            if (parent != null && app.has("parentId") && !parent.equals(app.get("parentId").getAsString())) continue;

            List<String> words = new ArrayList<>();
            if (!"TAG".equals(where)) words.add(plain(app.get("name").getAsString()));
            if (!"NAME".equals(where) && app.has("tags")) {
                for (JsonElement tag : app.getAsJsonArray("tags")) words.add(plain(tag.getAsString()));
            }
            boolean matches = text.isEmpty();
            for (String word : words) {
                if (beginning ? word.startsWith(text) : word.contains(text)) matches = true;
            }
            if (!matches) continue;

            if (geo.has("lat") && geo.has("lon") && app.has("addresses") && app.getAsJsonArray("addresses").size() > 0) {
                JsonObject point = app.getAsJsonArray("addresses").get(0).getAsJsonObject().getAsJsonObject("geolocation");
                double metres = distance(geo.get("lat").getAsDouble(), geo.get("lon").getAsDouble(),
                        point.get("lat").getAsDouble(), point.get("lon").getAsDouble());
                if (geo.has("dist") && metres > Integer.parseInt(geo.get("dist").getAsString().substring(1))) continue;
                app.addProperty("distance", metres / 1000);
            } else if (geo.has("dist")) {
                continue;
            }
            app.remove("contents");
            result.add(app);
        }
        return result;
    }

    private JsonObject form(JsonObject request) {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            JsonObject app = findApp("-" + entry.getKey());
            boolean isForm = app != null
                    && "cf".equals(app.getAsJsonObject("contents").getAsJsonObject(entry.getKey()).get("kind").getAsString());
            if (!isForm || !entry.getValue().getAsJsonObject().has("values")) {
                reply.addProperty("error", true);
                reply.addProperty("message", "Formulario desconocido: " + entry.getKey());
                return reply;
            }
            JsonObject form = app.getAsJsonObject("contents").getAsJsonObject(entry.getKey()).getAsJsonObject("data");
            JsonElement sent = entry.getValue().getAsJsonObject().get("version");
            if (form.has("version") && (sent == null || !form.get("version").getAsString().equals(sent.getAsString()))) {
                reply.addProperty("error", true);
                reply.addProperty("message", "El formulario ha cambiado: vuelve a abrirlo");
                return reply;
            }
        }
        forms.add(request);
        reply.addProperty("error", false);
        return reply;
    }

    private static JsonElement orEmpty(JsonObject map, JsonElement key) {
        return key != null && !key.isJsonNull() && map.has(key.getAsString()) ? map.get(key.getAsString()) : new JsonArray();
    }

    // ------------------------------------------------------------------ report hub

    private JsonObject owner(String id) {
        return id != null && owners.has(id) ? owners.getAsJsonObject(id) : null;
    }

    private JsonElement defaults(String ownerId) {
        JsonObject owner = owner(ownerId);
        return owner == null ? error(101) : owner.get("defaults");
    }

    private JsonElement types(String ownerId) {
        JsonObject owner = owner(ownerId);
        return owner == null ? new JsonArray() : owner.get("types");
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The owner id that signed a request. The signature is AES/CBC (key: the first 16 bytes of
     * the SHA-256 of the UTC time as "mmyhhMMdd", IV in front, Base64) of {id, hash}, where hash is
     * the SHA-256 of "id+time+digit". This minute and the one before are accepted. Null when the
     * signature is not valid.
     */
    String signer(String signature) {
        SimpleDateFormat format = new SimpleDateFormat("mmyhhMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] data;
        try {
            data = Base64.getDecoder().decode(signature);
        } catch (Exception e) {
            return null;
        }
        for (int back = 0; back < 2; back++) {
            String time = format.format(new Date(System.currentTimeMillis() - back * 60000L));
            try {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(time.getBytes(StandardCharsets.UTF_8)), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
                JsonObject parts = JsonParser.parseString(new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8)).getAsJsonObject();
                String id = parts.get("id").getAsString();
                for (int digit = 0; digit < 10; digit++) {
                    if (sha256(id + "+" + time + "+" + digit).equals(parts.get("hash").getAsString())) return id;
                }
            } catch (Exception wrongMinute) {
                // try the minute before
            }
        }
        return null;
    }

    private static boolean blank(JsonObject object, String key) {
        return object == null || !object.has(key) || object.get(key).getAsString().trim().isEmpty();
    }

    private synchronized JsonObject create(JsonObject request) throws Exception {
        String ownerId = request.has("hash") ? signer(request.get("hash").getAsString()) : null;
        JsonObject owner = owner(ownerId);
        if (owner == null) return error(100);

        JsonObject config = owner.getAsJsonObject("defaults");
        JsonObject sender = request.getAsJsonObject("sender");
        if (config.get("requiredName").getAsBoolean() && blank(sender, "name")) return error(116);
        if (config.get("requiredEmail").getAsBoolean() && blank(sender, "email")) return error(117);
        if (config.get("requiredPhone").getAsBoolean() && blank(sender, "phone")) return error(118);
        if (!blank(sender, "email") && !sender.get("email").getAsString().contains("@")) return error(104);

        JsonObject type = null;
        for (JsonElement element : owner.getAsJsonArray("types")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(request.get("type").getAsString())) type = element.getAsJsonObject();
        }
        if (type == null) return error(102);

        String id = UUID.randomUUID().toString();
        JsonObject geo = request.getAsJsonObject("geo");
        JsonObject incidence = new JsonObject();
        incidence.addProperty("id", id);
        incidence.addProperty("owner", ownerId);
        incidence.addProperty("number", String.valueOf(nextNumber++));
        incidence.add("type", type);
        incidence.add("state", owner.getAsJsonArray("states").get(0));
        incidence.addProperty("creationDate", System.currentTimeMillis());
        incidence.addProperty("notes", request.get("notes").getAsString());
        incidence.addProperty("deviceId", request.get("deviceId").getAsString());
        JsonObject address = new JsonObject();
        address.addProperty("street", geo.get("address").getAsString());
        JsonObject point = new JsonObject();
        point.add("latitude", geo.get("lat"));
        point.add("longitude", geo.get("lon"));
        address.add("geolocation", point);
        incidence.add("address", address);
        JsonObject user = new JsonObject();
        user.add("name", sender.get("name"));
        user.add("email", sender.get("email"));
        user.add("phoneNumber", sender.get("phone"));
        incidence.add("user", user);
        incidence.add("publicNotes", new JsonArray());
        incidence.add("photos", new JsonArray());
        incidence.addProperty("publicUserCanRespond", owner.get("publicUserCanRespond").getAsBoolean());
        incidence.addProperty("changed", false);
        incidences.put(id, incidence);

        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        reply.addProperty("token", photoToken(id));
        return reply;
    }

    private String photoToken(String incidenceId) throws Exception {
        String token = UUID.randomUUID().toString();
        photoTokens.put(sha256(token), incidenceId);
        return token;
    }

    private synchronized JsonObject addPhoto(byte[] body, String contentType) throws Exception {
        Map<String, byte[]> parts = multipart(body, contentType);
        String incidenceId = parts.containsKey("token")
                ? photoTokens.remove(new String(parts.get("token"), StandardCharsets.UTF_8)) : null;
        if (incidenceId == null || !parts.containsKey("image")) return error(105);

        String photoId = UUID.randomUUID().toString();
        photos.put(photoId, parts.get("image"));
        JsonObject photo = new JsonObject();
        photo.addProperty("id", photoId);
        incidences.get(incidenceId).getAsJsonArray("photos").add(photo);

        JsonObject reply = new JsonObject();
        reply.addProperty("token", photoToken(incidenceId));
        return reply;
    }

    private synchronized JsonObject addNote(JsonObject request) {
        String ownerId = request.has("hash") ? signer(request.get("hash").getAsString()) : null;
        JsonObject incidence = incidences.get(request.get("id").getAsString());
        if (ownerId == null || incidence == null || !ownerId.equals(incidence.get("owner").getAsString())) return error(110);
        if (!incidence.get("publicUserCanRespond").getAsBoolean()) return error(111);

        JsonObject note = new JsonObject();
        note.addProperty("text", request.get("note").getAsString());
        note.addProperty("date", System.currentTimeMillis());
        note.addProperty("fromApp", true);
        note.add("state", incidence.get("state"));
        incidence.getAsJsonArray("publicNotes").add(note);
        return new JsonObject();
    }

    private synchronized JsonObject incidences(JsonObject request) {
        String ownerId = request.has("hash") ? signer(request.get("hash").getAsString()) : null;
        if (ownerId == null) return error(100);

        JsonArray found = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("ids")) {
            JsonObject incidence = incidences.get(id.getAsString());
            if (incidence != null && ownerId.equals(incidence.get("owner").getAsString())) found.add(incidence);
        }
        JsonObject reply = new JsonObject();
        reply.add("incidences", found);
        return reply;
    }

    // ------------------------------------------------------------------ images

    /**
     * resource/thumbnail/<id>/<w>[/<h>], thumbnail_shadow/<id>/<w>/<h>/<theme>, image/<id>[/<px>],
     * image_custom_blur/<id>/<r>/<w>/<h> and resources/category/<id>: the stored picture scaled to
     * the size asked (a single size is the width, keeping the aspect).
     */
    private void image(HttpExchange exchange, String[] parts) throws IOException {
        String id = parts[2];
        int width = 0, height = 0;
        switch (parts[1]) {
            case "thumbnail":
            case "thumbnail_shadow":
                width = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                height = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
                break;
            case "image":
                width = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                break;
            case "image_custom_blur":
                width = Integer.parseInt(parts[4]);
                height = Integer.parseInt(parts[5]);
                break;
        }
        File file = new File(dataDir, "images/" + new File(id).getName() + ".png");
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", ImageScaler.scale(Files.readAllBytes(file.toPath()), width, height));
    }

    // ------------------------------------------------------------------ plumbing

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A url-encoded body, or a JSON one. */
    private static Map<String, String> form(byte[] body, String contentType) throws Exception {
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType.contains("json")) {
            for (Map.Entry<String, JsonElement> entry : json(body).entrySet()) fields.put(entry.getKey(), entry.getValue().getAsString());
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    /** The parts of a multipart/form-data body, by field name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange exchange, JsonElement reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (body == null || status == 204) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
