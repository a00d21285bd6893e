// Stand-in for the food-truck REST API and its picture host (the real ones can't be had): see the class comment below.
package elsalor.autotrac.mobile.elsalor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the food-truck REST API (the real one can't be had): every endpoint of the app's
 * WebService, served under /FoodTruckAPI/v1/ on loopback over HTTPS with a self-signed certificate
 * made at start, on data kept in memory and loaded from the classpath resource /seed.json.
 * <p>
 * Writes and GET foodtrucks need the header "Basic email:password" of the trucks' owner (401
 * otherwise); unknown trucks and items answer 404; a category still used by a product, or a write
 * naming an unknown category, product or speciality, answers 422; a malformed body answers 400.
 * Successful writes answer 200 (201 for POST) with an empty body. Deleting a product drops its
 * sales. Pictures, from the seed or sent as Base64, are kept and served as a separate file host
 * would: from a second listener on loopback, over plain HTTP, at "/files/{name}".
 * <p>
 * Seed (seed.json): owner dono@foodtruck.example / senha123; reference point (-23.5614, -46.6559),
 * MASP on Av. Paulista, São Paulo; truck "ft1" "Burger da Paulista" (-23.5524, -46.6559), 1.00 km
 * north of it, visible, specialty 1; truck "ft2" "Sushi Sul" (-23.6334, -46.6559), 8.01 km south,
 * not visible, specialty 4; specialties 1 Lanches, 2 Pizza, 3 Doces, 4 Japonesa. ft1 has categories
 * 1 Lanches, 2 Bebidas, 3 Sobremesas (unused), products 1 X-Burger (25.0, cat 1, with picture),
 * 2 X-Salada (27.5, cat 1), 3 Refrigerante (6.0, cat 2), sale 1 (product 1, 10% off, 2020-1-1 to
 * 2099-12-31), photo 1 "Nosso food truck", event 1 "Feira da Paulista" (2030-5-12); ft2 has no
 * items; no schedules. New codes continue from 4.
 */
public class FoodTruckServer {
    private static final String BASE = "/FoodTruckAPI/v1/";
    private static final List<String> LISTS = List.of("categories", "products", "sales", "medias", "events", "schedules");

    // one log line a request is too much for a test run (held here, or the logger is let go)
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    static {
        LOG.setLevel(java.util.logging.Level.WARNING);
    }

    private final Gson gson = new Gson();
    private final HandshakeCertificates tls = new HandshakeCertificates.Builder()
            .heldCertificate(new HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost").build())
            .build();
    private final Map<String, JsonObject> trucks = new LinkedHashMap<>();
    // a truck's items by "{truck code}/{list name}"
    private final Map<String, JsonArray> lists = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonArray specialties = new JsonArray();
    private MockWebServer server;
    private MockWebServer fileServer;
    private int port;
    private int filePort;
    private String baseUrl;
    private String fileUrl;
    private String ownerAuth;
    private int nextCode;

    /** Starts serving (again on the same port and with the same data after shutdown()). */
    public synchronized FoodTruckServer start() {
        try {
            server = serve(tls, port, request -> handle(request.getMethod(), request.getRequestUrl(),
                    request.getHeader("Authorization"), request.getBody().readUtf8()));
            port = server.getPort();
            baseUrl = server.url(BASE).toString();
            fileServer = serve(null, filePort, request -> file(request.getMethod(), request.getRequestUrl()));
            filePort = fileServer.getPort();
            fileUrl = fileServer.url("/files/").toString();
            if (ownerAuth == null) load();
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Listens on loopback, over HTTPS when given a certificate, answering each request with the handler's reply.
    private static MockWebServer serve(HandshakeCertificates tls, int port, Function<RecordedRequest, Reply> handler) throws IOException {
        MockWebServer listener = new MockWebServer();
        if (tls != null) listener.useHttps(tls.sslSocketFactory(), false);
        listener.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Reply reply = handler.apply(request);
                MockResponse response = new MockResponse().setResponseCode(reply.status);
                return reply.body == null ? response
                        : response.setHeader("Content-Type", reply.type).setBody(new Buffer().write(reply.body));
            }
        });
        listener.start(InetAddress.getLoopbackAddress(), port);
        return listener;
    }

    /** The API's base URL, ending in "/FoodTruckAPI/v1/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void shutdown() {
        try {
            server.shutdown();
            fileServer.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What GET baseUrl() + path answers to the owner, e.g. get("foodtrucks/ft1/products"). */
    public JsonArray get(String path) {
        Reply reply = handle("GET", HttpUrl.get(baseUrl + path), ownerAuth, "");
        if (reply.status != 200) throw new IllegalStateException(path + " answered " + reply.status);
        return gson.fromJson(new String(reply.body, UTF_8), JsonArray.class);
    }

    private void load() throws IOException {
        String text;
        try (InputStream in = FoodTruckServer.class.getResourceAsStream("/seed.json")) {
            text = new String(in.readAllBytes(), UTF_8);
        }
        JsonObject seed = gson.fromJson(text.replace("\"files/", "\"" + fileUrl), JsonObject.class);
        JsonObject owner = seed.getAsJsonObject("owner");
        ownerAuth = "Basic " + owner.get("email").getAsString() + ":" + owner.get("password").getAsString();
        for (JsonElement name : seed.getAsJsonArray("specialties")) {
            JsonObject speciality = new JsonObject();
            speciality.addProperty("code", specialties.size() + 1);
            speciality.add("description", name);
            specialties.add(speciality);
        }
        for (Map.Entry<String, JsonElement> file : seed.getAsJsonObject("files").entrySet()) {
            files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getAsString()));
        }
        for (JsonElement element : seed.getAsJsonArray("trucks")) {
            JsonObject truck = element.getAsJsonObject();
            String id = truck.get("code").getAsString();
            for (String kind : LISTS) {
                JsonArray list = truck.has(kind) ? truck.remove(kind).getAsJsonArray() : new JsonArray();
                lists.put(id + "/" + kind, list);
                for (JsonElement item : list) {
                    if (item.getAsJsonObject().has("code")) nextCode = Math.max(nextCode, item.getAsJsonObject().get("code").getAsInt());
                }
            }
            for (JsonElement product : lists.get(id + "/products")) {
                JsonObject p = product.getAsJsonObject();
                p.addProperty("categoryName", categoryName(id, p.get("categoryCode").getAsInt()));
            }
            truck.addProperty("specialtyDescription", speciality(truck.get("specialtyCode").getAsInt()));
            trucks.put(id, truck);
        }
        nextCode++;
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    private synchronized Reply handle(String method, HttpUrl url, String authorization, String body) {
        List<String> segments = url.pathSegments();
        if (!url.encodedPath().startsWith(BASE)) return empty(404);
        List<String> s = segments.subList(2, segments.size());
        // the route with the truck id, list name and item code as placeholders
        StringBuilder route = new StringBuilder(method).append(' ').append(s.get(0));
        for (int i = 1; i < s.size(); i++) {
            String part = s.get(i);
            route.append('/').append(i == 1 && !part.equals("nearby") ? "{id}"
                    : i == 2 && LISTS.contains(part) ? "{list}" : i == 3 ? "{code}" : part);
        }
        try {
            String id = s.size() > 1 ? s.get(1) : null;
            JsonObject truck = null;
            if (route.indexOf(" foodtrucks/{id}") > 0) {
                truck = trucks.get(id);
                if (truck == null) throw new Refused(404);
                if (!method.equals("GET")) owner(authorization);
            }
            String kind = s.size() > 2 ? s.get(2) : null;
            JsonArray list = lists.get(id + "/" + kind);
            return switch (route.toString()) {
                case "GET specialties" -> json(specialties);
                case "POST users" -> {
                    Map<String, String> form = new HashMap<>();
                    for (String field : body.split("&")) {
                        String[] pair = field.split("=", 2);
                        if (pair.length == 2) form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
                    }
                    yield empty(ownerAuth.equals("Basic " + form.get("email") + ":" + form.get("password")) ? 200 : 401);
                }
                case "GET foodtrucks" -> {
                    owner(authorization);
                    JsonArray all = new JsonArray();
                    trucks.values().forEach(all::add);
                    yield json(all);
                }
                case "GET foodtrucks/nearby" -> json(nearby(url));
                case "PUT foodtrucks/{id}" -> {
                    JsonObject b = gson.fromJson(body, JsonObject.class);
                    String description = speciality(b.get("specialtyCode").getAsInt());
                    image(b, "icon", truck, "foodTruckIconPath");
                    copy(b, truck, "name", "email", "phone", "about", "webSite", "specialtyCode");
                    truck.addProperty("specialtyDescription", description);
                    yield empty(200);
                }
                case "PATCH foodtrucks/{id}" -> {
                    Boolean visible = null;
                    for (JsonElement op : gson.fromJson(body, JsonArray.class)) {
                        JsonObject o = op.getAsJsonObject();
                        if (!o.get("op").getAsString().equals("replace") || !o.get("path").getAsString().replaceFirst("^/", "").equals("isVisible")) {
                            throw new Refused(422);
                        }
                        visible = visible(o.get("value"));
                    }
                    if (visible != null) truck.addProperty("isVisible", visible);
                    yield empty(200);
                }
                case "PUT foodtrucks/{id}/visible" -> {
                    truck.addProperty("isVisible", visible(gson.fromJson(body, JsonObject.class).get("value")));
                    yield empty(200);
                }
                case "GET foodtrucks/{id}/{list}" -> json(kind.equals("sales") ? sales(id, "true".equals(url.queryParameter("onlyActives"))) : list);
                case "POST foodtrucks/{id}/{list}" -> {
                    if (kind.equals("schedules")) {
                        lists.put(id + "/schedules", schedules(gson.fromJson(body, JsonArray.class)));
                        yield empty(201);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("code", nextCode);
                    write(kind, id, item, gson.fromJson(body, JsonObject.class));
                    nextCode++;
                    list.add(item);
                    yield empty(201);
                }
                case "DELETE foodtrucks/{id}/{list}" -> {
                    if (!kind.equals("schedules")) throw new Refused(405);
                    lists.put(id + "/schedules", new JsonArray());
                    yield empty(200);
                }
                case "PUT foodtrucks/{id}/{list}/{code}" -> {
                    write(kind, id, find(list, Integer.parseInt(s.get(3)), 404), gson.fromJson(body, JsonObject.class));
                    yield empty(200);
                }
                case "DELETE foodtrucks/{id}/{list}/{code}" -> {
                    int code = Integer.parseInt(s.get(3));
                    JsonObject item = find(list, code, 404);
                    if (kind.equals("categories") && using(lists.get(id + "/products"), "categoryCode", code, false)) {
                        throw new Refused(422);
                    }
                    list.remove(item);
                    if (kind.equals("products")) using(lists.get(id + "/sales"), "productCode", code, true);
                    yield empty(200);
                }
                default -> throw new Refused(404);
            };
        } catch (Refused e) {
            return empty(e.status);
        } catch (RuntimeException e) {
            return empty(400);
        }
    }

    // What the file host answers: GET /files/{name} of a kept picture.
    private synchronized Reply file(String method, HttpUrl url) {
        List<String> s = url.pathSegments();
        byte[] bytes = s.size() == 2 && s.get(0).equals("files") && method.equals("GET") ? files.get(s.get(1)) : null;
        if (bytes == null) return empty(404);
        return new Reply(200, s.get(1).endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    private static Reply empty(int status) {
        return new Reply(status, null, null);
    }

    private Reply json(JsonElement element) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(element).getBytes(UTF_8));
    }

    private void owner(String authorization) {
        if (!ownerAuth.equals(authorization)) throw new Refused(401);
    }

    // Copies the item's fields from the request body; refuses unknown categories and products.
    private void write(String kind, String id, JsonObject item, JsonObject b) {
        switch (kind) {
            case "categories" -> {
                if (b.get("name").getAsString().isEmpty()) throw new Refused(422);
                copy(b, item, "name");
            }
            case "products" -> {
                String category = categoryName(id, (b.has("categoryCode") ? b : item).get("categoryCode").getAsInt());
                image(b, "image", item, "imageUri");
                copy(b, item, "name", "description", "price", "categoryCode");
                item.addProperty("categoryName", category);
            }
            case "sales" -> {
                find(lists.get(id + "/products"), b.get("productCode").getAsInt(), 422);
                date(b.get("initialDate").getAsString());
                date(b.get("finalDate").getAsString());
                copy(b, item, "productCode", "percentOff", "initialDate", "finalDate");
            }
            case "medias" -> {
                image(b, "image", item, "location");
                if (!item.has("location")) throw new Refused(422);
                copy(b, item, "description");
            }
            case "events" -> {
                date(b.get("eventDate").getAsString());
                date(b.get("eventFinalDate").getAsString());
                copy(b, item, "placeName", "placeAddress", "info", "eventDate");
                item.add("finalDate", b.get("eventFinalDate"));
            }
            default -> throw new Refused(405);
        }
    }

    private static void copy(JsonObject from, JsonObject to, String... fields) {
        for (String field : fields) {
            if (from.has(field) && !from.get(field).isJsonNull()) to.add(field, from.get(field));
        }
    }

    // Keeps the Base64 picture of the body's key, if any, and puts its URL in the item's field.
    private void image(JsonObject body, String key, JsonObject item, String field) {
        if (!body.has(key) || body.get(key).isJsonNull() || body.get(key).getAsString().isEmpty()) return;
        byte[] bytes = Base64.getMimeDecoder().decode(body.get(key).getAsString());
        String name = "f" + (files.size() + 1) + (bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? ".png" : ".jpg");
        files.put(name, bytes);
        item.addProperty(field, fileUrl + name);
    }

    private static boolean visible(JsonElement value) {
        String text = value.getAsString();
        if (!text.equals("true") && !text.equals("false")) throw new Refused(422);
        return text.equals("true");
    }

    private String speciality(int code) {
        if (code < 1 || code > specialties.size()) throw new Refused(422);
        return specialties.get(code - 1).getAsJsonObject().get("description").getAsString();
    }

    private String categoryName(String id, int code) {
        return find(lists.get(id + "/categories"), code, 422).get("name").getAsString();
    }

    private static JsonObject find(JsonArray list, int code, int missing) {
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            if (item.has("code") && item.get("code").getAsInt() == code) return item;
        }
        throw new Refused(missing);
    }

    // Whether an item's field holds the code; with remove, drops every such item.
    private static boolean using(JsonArray list, String field, int code, boolean remove) {
        boolean found = false;
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get(field).getAsInt() == code) {
                found = true;
                if (remove) it.remove();
            }
        }
        return found;
    }

    // "yyyy-M-dT03:00:00", zero-padded or not
    private static LocalDate date(String text) {
        String[] parts = text.split("T")[0].split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private JsonArray sales(String id, boolean onlyActives) {
        LocalDate today = LocalDate.now();
        JsonArray out = new JsonArray();
        for (JsonElement e : lists.get(id + "/sales")) {
            JsonObject sale = e.getAsJsonObject().deepCopy();
            if (onlyActives && (date(sale.get("initialDate").getAsString()).isAfter(today)
                    || date(sale.get("finalDate").getAsString()).isBefore(today))) continue;
            sale.add("product", find(lists.get(id + "/products"), sale.get("productCode").getAsInt(), 404));
            out.add(sale);
        }
        return out;
    }

    private JsonArray schedules(JsonArray posted) {
        JsonArray out = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject day = new JsonObject();
            int dayOfWeek = e.getAsJsonObject().get("dayOfWeek").getAsInt();
            if (dayOfWeek < 0 || dayOfWeek > 6) throw new Refused(422);
            day.addProperty("dayOfWeek", dayOfWeek);
            copy(e.getAsJsonObject(), day, "openingTime", "closingTime");
            out.add(day);
        }
        return out;
    }

    // Trucks within radius km (great-circle) of the query's position; the hidden ones only with includingOff.
    private JsonArray nearby(HttpUrl url) {
        double lat = Math.toRadians(Double.parseDouble(url.queryParameter("latitude")));
        double lon = Math.toRadians(Double.parseDouble(url.queryParameter("longitude")));
        String radius = url.queryParameter("radius");
        boolean includingOff = Boolean.parseBoolean(url.queryParameter("includingOff"));
        JsonArray out = new JsonArray();
        for (JsonObject truck : trucks.values()) {
            double tLat = Math.toRadians(truck.get("latitude").getAsDouble());
            double tLon = Math.toRadians(truck.get("longitude").getAsDouble());
            double h = Math.pow(Math.sin((tLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(tLat) * Math.pow(Math.sin((tLon - lon) / 2), 2);
            double km = 2 * 6371.0088 * Math.asin(Math.sqrt(h));
            if ((includingOff || truck.get("isVisible").getAsBoolean()) && (radius == null || km <= Double.parseDouble(radius))) {
                out.add(truck);
            }
        }
        return out;
    }
}
