// Stand-in for the publisher's server (http://publisher.example/version5/, and the thumbnail host
// that GridAdapter names), which can't be had here. It answers any host by path, so the JVM's
// http.proxyHost/http.proxyPort pointed at it carry the whole app here; it listens on 127.0.0.1
// only. Every answer is computed, at each request, from the data folder: catalogue.json (editions,
// advertisements, in-app message, texts), users.json (users and passwords), text/<productId>.txt
// (a PDF edition's pages' text, a line per page) and the files in uploads, previews, thumbnails,
// advertisements, masthead and feeds. What a device does (sign in, purchases, deletions,
// subscriptions) is kept per guid, in memory, for as long as the server runs.
package publisher;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublisherServer {

    private static final String BASE = "http://publisher.example/version5/";

    /** Paths of the served files (after /version5/) and the data folder each one reads. */
    private static final String[][] FOLDERS = {
            {"pdf/[^/]+/uploads/", "uploads"}, {"pdf/[^/]+/previews/", "previews"},
            {"pdf/[^/]+/thumbnail/android/", "thumbnails"}, {"advertisementImages/[^/]+/", "advertisements"},
            {"mastheadImages/[^/]+/ipad/", "masthead"}, {"feeds/", "feeds"}};

    /** What the server keeps about one device (guid). */
    public static class Session {
        public JsonObject user;
        public final Set<String> purchased = new HashSet<>();
        public final Set<String> deleted = new HashSet<>();
        public final List<String> subscriptions = new ArrayList<>();

        boolean isSubscriber() {
            return !subscriptions.isEmpty() || (user != null && user.get("subscriber").getAsBoolean());
        }
    }

    private final File data;
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public PublisherServer(File data) {
        this.data = data;
    }

    /** Starts listening on a free loopback port and returns it. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What the server keeps for a guid, or null for a guid it never saw. */
    public synchronized Session session(String guid) {
        return sessions.get(guid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        try {
            String name = path.startsWith("/version5/") ? path.substring("/version5/".length()) : "";
            String answer = name.endsWith(".php") ? answer(name, params(exchange)) : null;
            File file = answer == null ? file(name) : null;
            if (answer != null) {
                body = answer.getBytes(StandardCharsets.UTF_8);
                type = answer.startsWith("{") ? "application/json; charset=UTF-8" : type;
            } else if (file != null && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = contentType(file.getName());
            } else {
                status = 404;
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private File file(String name) {
        if (name.equals("contact.php")) {
            return new File(data, "feeds/contact.html");
        }
        for (String[] folder : FOLDERS) {
            Matcher m = Pattern.compile(folder[0] + "([^/]+)").matcher(name);
            if (m.matches()) {
                return new File(new File(data, folder[1]), m.group(1));
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    /** The query's and a posted form's parameters. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            form = (form == null ? "" : form + "&") + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private synchronized String answer(String name, Map<String, String> p) throws IOException {
        JsonObject catalogue = read("catalogue.json").getAsJsonObject();
        JsonObject reply = new JsonObject();
        switch (name) {
            case "getProductList.php": {
                String guid = guid(p);
                reply.add("productDetails", products(catalogue, sessions.get(guid)));
                reply.addProperty("guid", guid);
                reply.addProperty("mastheadModified", modified(new File(data, "masthead/" + catalogue.get("masthead").getAsString())));
                return reply.toString();
            }
            case "getCategories.php": {
                Set<String> categories = new LinkedHashSet<>();
                for (JsonElement e : catalogue.getAsJsonArray("editions")) {
                    categories.add(e.getAsJsonObject().get("category").getAsString());
                }
                JsonArray array = new JsonArray();
                categories.forEach(array::add);
                reply.add("categories", array);
                return reply.toString();
            }
            case "getDynamicText.php": {
                JsonObject text = catalogue.getAsJsonObject("text").deepCopy();
                text.addProperty("isLogin", read("users.json").getAsJsonArray().size() > 0 ? "1" : "0");
                text.addProperty("noPreviewImage", "0");
                text.addProperty("noPreviewTime", "");
                reply.add("textArray", text);
                return reply.toString();
            }
            case "getAdvertisementImages.php": {
                JsonArray ads = new JsonArray();
                for (JsonElement e : catalogue.getAsJsonArray("advertisements")) {
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    ad.addProperty("modified", modified(new File(data, "advertisements/" + ad.get("image").getAsString())));
                    ads.add(ad);
                }
                reply.add("advertisement", ads);
                reply.addProperty("guid", guid(p));
                return reply.toString();
            }
            case "getInAppMessage.php": {
                JsonObject message = catalogue.getAsJsonObject("message").deepCopy();
                message.addProperty("timestamp", modified(new File(data, "catalogue.json")));
                reply.add("inAppMessage", message);
                return reply.toString();
            }
            case "authenticateUser.php": {
                for (JsonElement e : read("users.json").getAsJsonArray()) {
                    JsonObject user = e.getAsJsonObject();
                    if (user.get("username").getAsString().equalsIgnoreCase(p.getOrDefault("username", ""))
                            && user.get("password").getAsString().equals(p.get("password"))) {
                        open(guid(p)).user = user;
                        reply.addProperty("userId", user.get("userId").getAsString());
                        return reply.toString();
                    }
                }
                return "invalid";
            }
            case "logout.php": {
                Session session = sessions.get(p.get("guid"));
                boolean signedIn = session != null && session.user != null;
                if (signedIn) {
                    session.user = null;
                }
                return signedIn ? "1" : "0";
            }
            case "deleteProduct.php": {
                JsonObject edition = edition(catalogue, "productId", p.get("productId"));
                if (edition != null) {
                    open(guid(p)).deleted.add(p.get("productId"));
                }
                return edition != null ? "1" : "0";
            }
            case "productPurchase.php": {
                String identifier = p.getOrDefault("identifier", "");
                boolean known = !identifier.isEmpty() && edition(catalogue, "identifier", identifier) != null;
                if (known) {
                    open(guid(p)).purchased.add(identifier);
                }
                return known ? "1" : "0";
            }
            case "updateSubscription.php": {
                boolean restore = "1".equals(p.get("isRestore"));
                String receipt = p.getOrDefault(restore ? "history" : "receipt", "").trim();
                boolean valid = restore ? receipt.startsWith("[") && JsonParser.parseString(receipt).getAsJsonArray().size() > 0
                        : !receipt.isEmpty();
                if (!valid) {
                    return restore ? "invalid" : "0";
                }
                String guid = guid(p);
                open(guid).subscriptions.add(receipt);
                if (!restore) {
                    return "1";
                }
                reply.addProperty("userId", guid);
                return reply.toString();
            }
            case "search.php":
                return search(catalogue, p.getOrDefault("text", "").trim());
            default:
                return null;
        }
    }

    /** The editions, newest first, as this device may have them. */
    private JsonArray products(JsonObject catalogue, Session session) {
        String client = catalogue.get("clientId").getAsString();
        List<JsonObject> editions = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("editions")) {
            editions.add(e.getAsJsonObject());
        }
        editions.sort((a, b) -> b.get("modified").getAsString().compareTo(a.get("modified").getAsString()));
        JsonArray products = new JsonArray();
        for (JsonObject edition : editions) {
            JsonObject product = edition.deepCopy();
            String type = product.get("contentType").getAsString();
            String file = product.has("file") ? product.remove("file").getAsString() : "";
            String feed = product.has("feed") ? product.remove("feed").getAsString() : "";
            String video = product.has("video") ? product.remove("video").getAsString() : "";
            String thumb = product.get("thumbImageName").getAsString();
            String url = type.equals("1") ? BASE + "pdf/" + client + "/uploads/" + file
                    : type.equals("2") ? BASE + "feeds/" + feed : BASE + "video/watch?v=" + video;
            File preview = new File(data, "previews/" + product.get("productId").getAsString() + ".zip");
            boolean hasPreview = type.equals("1") && preview.isFile();
            boolean owned = session != null && (session.isSubscriber()
                    || session.purchased.contains(product.get("identifier").getAsString()));
            if (owned) {
                product.addProperty("identifier", "");
                product.addProperty("isSubscribeOnly", "0");
            }
            product.addProperty("pdfFile", base64(url));
            product.addProperty("pdfUpdatedTimestamp", type.equals("3") ? "" : modified(
                    new File(data, type.equals("1") ? "uploads/" + file : "feeds/" + feed)));
            product.addProperty("imageUpdatedTimestamp", modified(new File(data, "thumbnails/" + thumb)));
            product.addProperty("isNew", products.size() == 0 ? "1" : "0");
            product.addProperty("isPreview", hasPreview ? "1" : "0");
            product.addProperty("imageGalleryZipName", hasPreview ? preview.getName() : "");
            product.addProperty("galleryTimeStamp", hasPreview ? modified(preview) : "");
            product.addProperty("previewUrl", hasPreview ? base64(BASE + "pdf/" + client + "/previews/" + preview.getName()) : "");
            product.addProperty("webFeedUrls", type.equals("2") ? "[\"" + url + "\"]" : "");
            product.addProperty("videoFeedURL", type.equals("3") ? url : "");
            product.addProperty("webAndVideoFeedImageName", type.equals("1") ? ""
                    : BASE + "pdf/" + client + "/thumbnail/android/" + thumb);
            products.add(product);
        }
        return products;
    }

    /** Per PDF edition, the pages whose text holds the words, each match with the text around it. */
    private String search(JsonObject catalogue, String words) throws IOException {
        JsonObject products = new JsonObject();
        String find = words.toLowerCase();
        for (JsonElement e : catalogue.getAsJsonArray("editions")) {
            JsonObject edition = e.getAsJsonObject();
            File text = new File(data, "text/" + edition.get("productId").getAsString() + ".txt");
            if (find.isEmpty() || !text.isFile()) {
                continue;
            }
            List<String> pages = Files.readAllLines(text.toPath(), StandardCharsets.UTF_8);
            JsonArray records = new JsonArray();
            int matches = 0;
            for (int page = 0; page < pages.size(); page++) {
                String line = pages.get(page);
                JsonArray strings = new JsonArray();
                for (int at = line.toLowerCase().indexOf(find); at >= 0; at = line.toLowerCase().indexOf(find, at + find.length())) {
                    int from = at <= 30 ? 0 : line.lastIndexOf(' ', at - 30) + 1;
                    int to = line.indexOf(' ', Math.min(line.length(), at + find.length() + 30));
                    strings.add(line.substring(from, to < 0 ? line.length() : to).trim());
                }
                if (strings.size() > 0) {
                    JsonObject record = new JsonObject();
                    record.addProperty("pageNo", String.valueOf(page + 1));
                    record.add("matchingStrings", strings);
                    records.add(record);
                    matches += strings.size();
                }
            }
            if (matches > 0) {
                String thumb = edition.get("thumbImageName").getAsString();
                JsonObject product = new JsonObject();
                for (String key : new String[] {"productId", "name", "issueDate", "thumbImageName"}) {
                    product.add(key, edition.get(key));
                }
                product.addProperty("thumbImageFlag", new File(data, "thumbnails/" + thumb).isFile() ? "1" : "0");
                product.addProperty("nMatchesForThisProduct", String.valueOf(matches));
                product.add("pageMatchRecords", records);
                products.addProperty(edition.get("productId").getAsString(), product.toString());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("products", products);
        return reply.toString();
    }

    private static JsonObject edition(JsonObject catalogue, String key, String value) {
        for (JsonElement e : catalogue.getAsJsonArray("editions")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The device's guid; a device without one (or with the app's placeholders) gets a new one. */
    private String guid(Map<String, String> p) {
        String guid = p.getOrDefault("guid", "");
        if (guid.isEmpty() || guid.equals("NEW") || guid.equals("ERROR")) {
            guid = UUID.randomUUID().toString().replace("-", "");
        }
        open(guid);
        return guid;
    }

    private Session open(String guid) {
        return sessions.computeIfAbsent(guid, g -> new Session());
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static String modified(File file) {
        return String.valueOf(file.lastModified() / 1000);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
