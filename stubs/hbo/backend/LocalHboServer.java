/*
 * Stand-in for the HBO backend (a remote service this host cannot reach): a small local server on
 * 127.0.0.1 for the endpoints of HboGoService. Its answers are computed from the requests and its
 * own state (sign-in sessions, registered devices, parental control, watch lists, continue-watch
 * and download records), over a small catalogue. It also serves the catalogue's media as tiny DASH
 * streams (a manifest naming a Widevine licence and three small segments), the licences and the
 * images. Sign-in accepts any operator token. start() points
 * the SDK's settings ("hbo.backend", "hbo.elk") at it.
 */
package hbo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.HttpUrl;
import okio.Okio;

public class LocalHboServer {
    public static final String TERRITORY = "SG";
    /** Devices one customer may register. */
    public static final int MAX_DEVICES = 3;
    /** Downloads one customer may hold at once. */
    public static final int MAX_DOWNLOADS = 5;

    private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    private static final int SEGMENT_BYTES = 4096;
    /** A 1×1 grey PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNoAAAAggCBd81ytgAAAABJRU5ErkJggg==";

    private static LocalHboServer instance;

    private final Gson gson = new Gson();
    private HttpServer server;
    /** contentId → content: contentId, contentType, title, tvseriesId, seasonNumber, episodeNumber */
    private final Map<String, JsonObject> catalogue = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    /** session token → customer id */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Customer> customers = new HashMap<>();
    private int elkReports;

    private static class Customer {
        final String id;
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
        final Map<String, JsonObject> watchList = new LinkedHashMap<>();
        final Map<String, JsonObject> continueWatch = new LinkedHashMap<>();
        final Map<String, JsonObject> downloads = new LinkedHashMap<>();
        String pin = "0000";
        String parentalControl = "false";
        String parentalLevel = "18";

        Customer(String id) {
            this.id = id;
        }
    }

    /** An answer other than 200 with JSON. */
    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts the server once per process and points the SDK at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (instance == null) {
            instance = new LocalHboServer();
            instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            instance.server.createContext("/", instance::handle);
            instance.server.start();
        }
        String base = instance.baseUrl();
        System.setProperty("hbo.backend", base);
        System.setProperty("hbo.elk", base + "elk");
        return base;
    }

    public static LocalHboServer get() {
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int getElkReports() {
        return elkReports;
    }

    LocalHboServer() {
        content("M1", "movie", "First Light", null, 0, 0);
        content("S1", "tvseries", "Harbour", null, 1, 0);
        content("E1", "tvepisode", "Harbour: Arrival", "S1", 1, 1);
        content("E2", "tvepisode", "Harbour: Storm", "S1", 1, 2);
        content("P1", "promo", "Harbour trailer", "S1", 0, 0);
        channel("1", "HBO");
        channel("2", "HBO Signature");
    }

    private void content(String id, String type, String title, String seriesId, int season, int episode) {
        JsonObject content = new JsonObject();
        content.addProperty("contentId", id);
        content.addProperty("contentType", type);
        content.addProperty("title", title);
        content.addProperty("tvseriesId", seriesId);
        content.addProperty("seasonNumber", season);
        content.addProperty("episodeNumber", episode);
        catalogue.put(id, content);
    }

    private void channel(String id, String name) {
        JsonObject channel = new JsonObject();
        channel.addProperty("channelId", id);
        channel.addProperty("name", name);
        channels.put(id, channel);
    }

    private void handle(HttpExchange exchange) throws IOException {
        HttpUrl url = HttpUrl.get(baseUrl()).resolve(exchange.getRequestURI().toString());
        String body = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
        Reply reply = dispatch(exchange.getRequestMethod(), url, body);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(String method, HttpUrl url, String body) {
        try {
            Object answer = answer(method, url.encodedPath(), url, body);
            if (answer instanceof Reply) {
                return (Reply) answer;
            }
            return json(200, answer instanceof String ? (String) answer : gson.toJson(answer));
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("msg", e.getMessage());
            return json(e.code, error.toString());
        }
    }

    private static Reply json(int code, String text) {
        return new Reply(code, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String method, String path, HttpUrl url, String text) {
        JsonObject body = text.startsWith("{") ? gson.fromJson(text, JsonObject.class) : new JsonObject();
        String route = method + " " + path;
        switch (route) {
            case "GET /v1/geog":
                return object("territory", TERRITORY);
            case "POST /v1/hbouser/authenticateCustomerForOperator":
                return login(body);
            case "POST /elk":
                elkReports++;
                return "ok";
            case "GET /v1/language/audioLanguageMap":
            case "GET /v1/language/subtitleLanguageMap":
                return languages();
            case "GET /v1/allsearch":
                return search(url.queryParameter("contentId"));
            case "GET /v1/classification":
                return classification();
            // The reply is the text "licence:" followed by the request body, not a licence message
            // from a Widevine licence server, so a Widevine CDM cannot load a key from it.
            case "POST /license":
                // the licence answers the device's key request
                return new Reply(200, "application/octet-stream", ("licence:" + body).getBytes(StandardCharsets.UTF_8));
            case "GET /v1/hbouser/device":
                return devices(customerOf(url.queryParameter("cpCustomerID")));
            case "DELETE /v1/hbouser/device":
                return deleteDevice(customerOf(string(body, "cpCustomerID")), string(body, "serialNo"));
            default:
        }
        if (path.startsWith("/media/") || path.startsWith("/img/")) {
            return media(path);
        }
        Customer customer = customer(url.queryParameter("sessionToken") != null
                ? url.queryParameter("sessionToken") : string(body, "sessionToken"));
        String id = path.substring(path.lastIndexOf('/') + 1);
        switch (route) {
            case "GET /v1/hbouser/profile":
                JsonObject profile = object("spAccountID", "sp-" + customer.id);
                profile.add("contactMessage", object("email", customer.id + "@example.com"));
                return profile;
            case "GET /v1/hbouser/profile/accountInfo":
                JsonObject account = object("spAccountID", "sp-" + customer.id);
                account.addProperty("email", customer.id + "@example.com");
                return account;
            case "GET /v1/hbouser/parentalcontrol":
                return parentalControl(customer);
            case "PUT /v1/hbouser/parentalcontrol":
                return updateParentalControl(customer, body);
            case "GET /v1/hbouser/watchlist":
                return results(new ArrayList<>(customer.watchList.values()));
            case "POST /v1/hbouser/watchlist":
                JsonObject item = watchListItem(body);
                customer.watchList.put(string(item, "contentId"), item);
                return item;
            case "GET /v1/continuewatch":
                return continueWatches(customer, url.queryParameter("contentId"));
            case "POST /v1/continuewatch":
                return saveContinueWatch(customer, body);
            case "GET /v1/live":
                return results(new ArrayList<>(channels.values()));
            case "GET /v1/asset/liveplaybackurl":
                return livePlayback(url.queryParameter("channelId"));
            case "GET /v1/asset/playbackurl":
                return playback(url.queryParameter("contentId"));
            case "GET /v1/tvseries":
                return series(url.queryParameter("contentId"));
            case "GET /v1/asset/downloadurl":
                return downloadUrl(customer, url.queryParameter("contentId"), url.queryParameter("serialNo"));
            case "POST /v1/hbouser/userdownload":
                return addDownload(customer, body);
            case "GET /v1/hbouser/userdownload":
                return downloads(customer);
            case "DELETE /v1/hbouser/userdownload":
                return deleteDownload(customer, body);
            default:
        }
        if (path.startsWith("/v1/hbouser/userdownload/") && method.equals("PUT")) {
            return updateDownload(customer, id, body);
        }
        if (path.startsWith("/v1/hbouser/watchlist/") && method.equals("PUT")) {
            if (customer.watchList.remove(id) == null) {
                throw new HttpError(404, "Watch list item does not exist");
            }
            return "";
        }
        if (path.startsWith("/v1/continuewatch/removeOne/")) {
            if (customer.continueWatch.remove(id) == null) {
                throw new HttpError(404, "Continue watch item does not exist");
            }
            return "";
        }
        if (method.equals("GET") && path.matches("/v1/(movie|tvepisode|tvseries|promo)")) {
            return contentOfType(id, url.queryParameter("contentId"));
        }
        throw new HttpError(404, "No such endpoint: " + route);
    }

    private Object login(JsonObject body) {
        String partner = string(body, "channelPartnerID");
        String token = string(body, "operatorJWT");
        if (partner == null || partner.isEmpty() || token == null || token.isEmpty()) {
            throw new HttpError(401, "Invalid operator token");
        }
        // The operator token names the customer: the same token signs in to the same account.
        String customerId = partner + "-" + Integer.toHexString(token.hashCode());
        Customer customer = customers.computeIfAbsent(customerId, Customer::new);
        JsonObject device = body.getAsJsonObject("deviceDetails");
        String serialNo = string(device, "serialNo");
        if (!customer.devices.containsKey(serialNo) && customer.devices.size() >= MAX_DEVICES) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 411);
            error.addProperty("message", "EV - Exceeded maximum device allowed to be registered");
            error.add("errors", object("cpCustomerID", customerId));
            return json(400, error.toString());
        }
        customer.devices.put(serialNo, device);
        String sessionToken = UUID.randomUUID().toString();
        sessions.put(sessionToken, customerId);
        JsonObject login = object("sessionToken", sessionToken);
        login.addProperty("cpCustomerID", customerId);
        login.addProperty("channelPartnerID", partner);
        return login;
    }

    private Customer customer(String sessionToken) {
        String customerId = sessionToken == null ? null : sessions.get(sessionToken);
        if (customerId == null) {
            throw new HttpError(401, "Invalid Session Token");
        }
        return customers.get(customerId);
    }

    private Customer customerOf(String customerId) {
        Customer customer = customerId == null ? null : customers.get(customerId);
        if (customer == null) {
            throw new HttpError(404, "Customer does not exist");
        }
        return customer;
    }

    private Object devices(Customer customer) {
        return results(new ArrayList<>(customer.devices.values()));
    }

    private Object deleteDevice(Customer customer, String serialNo) {
        if (customer.devices.remove(serialNo) == null) {
            throw new HttpError(404, "Device does not exist");
        }
        return normal();
    }

    private Object languages() {
        JsonArray list = new JsonArray();
        String[][] languages = {{"en", "English"}, {"ms", "Bahasa Melayu"}, {"zh", "中文"}};
        for (String[] language : languages) {
            JsonObject entry = object("code", language[0]);
            entry.addProperty("lang", language[1]);
            list.add(entry);
        }
        return list;
    }

    private Object classification() {
        JsonArray levels = new JsonArray();
        String[][] ratings = {{"0", "G"}, {"7", "PG"}, {"13", "PG13"}, {"16", "NC16"}, {"18", "M18"}};
        for (String[] rating : ratings) {
            JsonObject level = object("level", rating[0]);
            level.addProperty("name", rating[1]);
            levels.add(level);
        }
        JsonObject territory = object("territory", TERRITORY);
        territory.add("classification", levels);
        List<JsonObject> results = new ArrayList<>();
        results.add(territory);
        return results(results);
    }

    private Object parentalControl(Customer customer) {
        JsonObject control = object("parentalControlPIN", customer.pin);
        control.addProperty("responseCode", "1");
        control.addProperty("parentalControl", customer.parentalControl);
        control.addProperty("parentalControlLevel", customer.parentalLevel);
        return control;
    }

    private Object updateParentalControl(Customer customer, JsonObject body) {
        if (!customer.pin.equals(string(body, "oldParentalControlPin"))) {
            throw new HttpError(400, "Invalid parental control PIN");
        }
        customer.pin = string(body, "newParentalControlPin");
        customer.parentalControl = string(body, "parentalControl");
        customer.parentalLevel = string(body, "parentalControlLevel");
        JsonObject answer = object("responseCode", "1");
        answer.addProperty("message", "success");
        return answer;
    }

    private JsonObject watchListItem(JsonObject body) {
        JsonObject content = lookUp(string(body, "contentId"));
        JsonObject item = object("contentId", string(content, "contentId"));
        item.addProperty("contentType", string(content, "contentType"));
        item.addProperty("status", "active");
        item.addProperty("multiProfileId", string(body, "multiProfileId"));
        item.add("deviceDetails", body.get("deviceDetails"));
        return item;
    }

    private Object continueWatches(Customer customer, String filter) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : customer.continueWatch.values()) {
            if (filter == null || filter.equals(string(item, "contentId")) || filter.equals(string(item, "contentType"))) {
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("continueWatchItems", gson.toJsonTree(items));
        return answer;
    }

    private Object saveContinueWatch(Customer customer, JsonObject body) {
        JsonObject content = lookUp(string(body, "contentId"));
        JsonObject item = object("contentId", string(content, "contentId"));
        item.addProperty("contentType", string(content, "contentType"));
        item.addProperty("tvseriesId", string(content, "tvseriesId"));
        item.addProperty("resumeTime", string(body, "resumeTime"));
        item.addProperty("watchStatus", string(body, "watchStatus"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        item.addProperty("updatedAt", format.format(new Date()));
        customer.continueWatch.put(string(item, "contentId"), item);
        return normal();
    }

    private Object search(String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject content : catalogue.values()) {
            String text = (string(content, "contentId") + " " + string(content, "title")).toLowerCase(Locale.ROOT);
            if (key != null && !"promo".equals(string(content, "contentType")) && text.contains(key.toLowerCase(Locale.ROOT))) {
                found.add(content);
            }
        }
        return results(found);
    }

    private Object livePlayback(String channelId) {
        JsonObject channel = channels.get(channelId);
        if (channel == null) {
            throw new HttpError(404, "Channel does not exist");
        }
        JsonObject answer = channel.deepCopy();
        answer.addProperty("code", 200);
        answer.addProperty("url", baseUrl() + "live/" + channelId + ".mpd");
        answer.addProperty("licenseLink", baseUrl() + "license");
        return answer;
    }

    private Object playback(String contentId) {
        JsonObject content = lookUp(contentId);
        JsonObject answer = object("url", baseUrl() + "media/" + string(content, "contentId") + ".mpd");
        answer.addProperty("code", 200);
        answer.addProperty("licenseLink", baseUrl() + "license");
        return answer;
    }

    private Object downloadUrl(Customer customer, String contentId, String serialNo) {
        JsonObject content = lookUp(contentId);
        for (JsonObject record : customer.downloads.values()) {
            if (contentId.equals(string(record, "contentId"))
                    && serialNo != null && serialNo.equals(string(record.getAsJsonObject("deviceDetails"), "serialNo"))) {
                throw new HttpError(400, "Media content is already downloaded in current user device");
            }
        }
        if (customer.downloads.size() >= MAX_DOWNLOADS) {
            throw new HttpError(400, "User Download Limit Reached");
        }
        JsonObject answer = content.deepCopy();
        answer.addProperty("url", baseUrl() + "media/" + contentId + ".mpd");
        answer.addProperty("licenseLink", baseUrl() + "license");
        answer.addProperty("thumbnail", baseUrl() + "img/" + contentId + ".png");
        answer.addProperty("downloadExpiryMillisecond", 30L * 24 * 3600 * 1000);
        answer.addProperty("watchExpiryMillisecond", 48L * 3600 * 1000);
        JsonObject title = object("lang", "ENG");
        title.addProperty("name", string(content, "title"));
        JsonArray titles = new JsonArray();
        titles.add(title);
        JsonObject metadata = new JsonObject();
        metadata.add("titleInformations", titles);
        answer.add("metadata", metadata);
        return answer;
    }

    private Object addDownload(Customer customer, JsonObject body) {
        JsonObject content = lookUp(string(body, "contentId"));
        JsonObject record = object("_id", UUID.randomUUID().toString());
        record.addProperty("contentId", string(content, "contentId"));
        record.addProperty("contentType", string(content, "contentType"));
        record.addProperty("downloadStatus", "pending");
        record.add("deviceDetails", body.get("deviceDetails"));
        customer.downloads.put(string(record, "_id"), record);
        return normal();
    }

    private Object downloads(Customer customer) {
        JsonObject answer = results(new ArrayList<>(customer.downloads.values()));
        int completed = 0;
        for (JsonObject record : customer.downloads.values()) {
            completed += "completed".equals(string(record, "downloadStatus")) ? 1 : 0;
        }
        answer.addProperty("total", customer.downloads.size());
        answer.addProperty("totalDownload", completed);
        return answer;
    }

    private Object updateDownload(Customer customer, String id, JsonObject body) {
        JsonObject record = customer.downloads.get(id);
        if (record == null) {
            throw new HttpError(404, "Download does not exist");
        }
        for (String key : new String[]{"downloadStatus", "playNow", "playDataTime"}) {
            if (body.has(key)) {
                record.add(key, body.get(key));
            }
        }
        return normal();
    }

    private Object deleteDownload(Customer customer, JsonObject body) {
        String serialNo = string(body.getAsJsonObject("deviceDetails"), "serialNo");
        boolean removed = customer.downloads.values().removeIf(record -> string(record, "contentId").equals(string(body, "contentId"))
                && string(record.getAsJsonObject("deviceDetails"), "serialNo").equals(serialNo));
        if (!removed) {
            throw new HttpError(404, "Download does not exist");
        }
        return normal();
    }

    /** A content's DASH manifest, its segments and its image. */
    private Object media(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String contentId = name.replaceAll("(-\\d+)?\\.\\w+$", "");
        JsonObject content = lookUp(contentId);
        if (name.endsWith(".png")) {
            return new Reply(200, "image/png", Base64.getDecoder().decode(PNG));
        }
        if (name.endsWith(".m4s")) {
            // The segment is filler bytes, all of one value, not an encoded fragmented-MP4 segment
            // like those a real DASH stream serves.
            byte[] segment = new byte[SEGMENT_BYTES];
            Arrays.fill(segment, (byte) name.hashCode());
            return new Reply(200, "video/mp4", segment);
        }
        String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\""
                + " mediaPresentationDuration=\"PT3S\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\">\n"
                + " <Period id=\"0\" start=\"PT0S\">\n"
                + "  <AdaptationSet mimeType=\"video/mp4\" contentType=\"video\">\n"
                + "   <ContentProtection schemeIdUri=\"urn:uuid:" + WIDEVINE + "\"><cenc:pssh>" + pssh(string(content, "contentId"))
                + "</cenc:pssh></ContentProtection>\n"
                + "   <SegmentTemplate media=\"" + contentId + "-$Number$.m4s\" timescale=\"1\" duration=\"1\" startNumber=\"1\"/>\n"
                + "   <Representation id=\"video\" bandwidth=\"" + SEGMENT_BYTES * 8 + "\" codecs=\"avc1.42c00d\" width=\"320\" height=\"180\"/>\n"
                + "  </AdaptationSet>\n"
                + " </Period>\n"
                + "</MPD>\n";
        return new Reply(200, "application/dash+xml", manifest.getBytes(StandardCharsets.UTF_8));
    }

    /** A Widevine PSSH box whose data names the content's key. */
    private static String pssh(String keyId) {
        // The box's data is the content id as UTF-8 text; in a real stream, Widevine PSSH data is
        // a WidevinePsshData protocol-buffer message.
        byte[] data = keyId.getBytes(StandardCharsets.UTF_8);
        UUID systemId = UUID.fromString(WIDEVINE);
        ByteBuffer box = ByteBuffer.allocate(32 + data.length);
        box.putInt(32 + data.length).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(systemId.getMostSignificantBits()).putLong(systemId.getLeastSignificantBits())
                .putInt(data.length).put(data);
        return Base64.getEncoder().encodeToString(box.array());
    }

    private Object series(String seriesId) {
        JsonObject series = lookUp(seriesId);
        if (!"tvseries".equals(string(series, "contentType"))) {
            throw new HttpError(404, "TV Season does not exist");
        }
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonObject content : catalogue.values()) {
            if (seriesId.equals(string(content, "tvseriesId")) && "tvepisode".equals(string(content, "contentType"))) {
                episodes.add(content);
            }
        }
        JsonObject answer = results(episodes);
        answer.addProperty("contentId", seriesId);
        return answer;
    }

    private Object contentOfType(String type, String contentId) {
        JsonObject content = catalogue.get(contentId);
        if (content == null || !type.equals(string(content, "contentType"))) {
            throw new HttpError(404, type.equals("movie") ? "Movie does not exist" : "TV Episode does not exist");
        }
        return content;
    }

    private JsonObject lookUp(String contentId) {
        JsonObject content = contentId == null ? null : catalogue.get(contentId);
        if (content == null) {
            throw new HttpError(404, "Movie does not exist");
        }
        return content;
    }

    private JsonObject results(List<JsonObject> list) {
        JsonObject answer = new JsonObject();
        answer.add("results", gson.toJsonTree(list));
        return answer;
    }

    private static JsonObject normal() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "success");
        return answer;
    }

    private static JsonObject object(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
