/*
 * Stand-in for the event data server, which cannot be had here: a small HTTP server on loopback
 * serving the event's data from the JSON files under stubs/data/events/<namespace>/.
 *
 *   GET /api/<namespace>/entities/<entity>/count          {"count": n}
 *   GET /api/<namespace>/entities/<entity>?offset=&size=  the records of that page, as an array
 *   GET /api/<namespace>/version                         {"version": n}, from version.json
 *   GET /api/<namespace>/deltas?from=n                   [{"file": f, "version": v}] for the delta
 *                                                        files deltas/<v>.json with n < v <= version
 *   GET /api/<namespace>/deltas/<file>                   that delta file
 *   GET /api/<namespace>/files/<path>                    a placeholder PNG (icons, banners): one
 *                                                        solid colour and size, from files/images.json
 *   POST /api/<namespace>/login {"username", "password"} {"visitorId": id} for a visitor of
 *                                                        visitors.json, else 401
 *   POST /api/<namespace>/logout {"visitorId"}            {}
 *   GET /api/<namespace>/live?type=&visitor=             {"activitystream": [posts]}, each post
 *                                                        with "favourited" 1 when the visitor is
 *                                                        among its "favouritedBy"; without type,
 *                                                        also "submittedsurveys": [{"id"}] of the
 *                                                        visitor's surveys in submittedsurveys.json
 *   GET /api/<namespace>/posts?mode=ALL|FAV|MINE|ENTITY&visitor=&entity=&entityId=
 *                                                        the activity stream's posts, newest first
 *   GET /api/<namespace>/posts/<id>?visitor=              one post
 *   POST /api/<namespace>/posts {"visitorId", "text"}    a new post by the visitor
 *   POST /api/<namespace>/posts/<id>/favourite|delete {"visitorId"}
 *                                                        marks it, or deletes the visitor's own post
 * The posts are seeded from activitystream.json and kept in memory.
 *
 * Run it alone with: java -cp target/classes:<gson> eventserver.EventDataServer [port]
 */
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class EventDataServer {

    public static final String DEFAULT_DATA_DIR = "stubs/data";

    private final HttpServer mServer;
    private final File mDataDir;
    private JsonArray mPosts;

    /**
     * Listens on the loopback address; port 0 takes any free port.
     */
    public EventDataServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/api/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The base URL that the app's persister is given.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            final URI uri = exchange.getRequestURI();
            final String[] path = uri.getPath().substring("/api/".length()).split("/");
            final Map<String, String> query = parseQuery(uri.getRawQuery());
            final File eventDir = new File(mDataDir, "events/" + path[0]);
            if (!eventDir.isDirectory()) {
                send(exchange, 404, "{\"error\":\"unknown event\"}");
            } else if (path.length >= 3 && "entities".equals(path[1])) {
                final JsonArray records = readEntity(eventDir, path[2]);
                if (path.length == 4 && "count".equals(path[3])) {
                    final JsonObject count = new JsonObject();
                    count.addProperty("count", records.size());
                    send(exchange, 200, count.toString());
                } else {
                    final int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                    final int size = Integer.parseInt(query.getOrDefault("size", String.valueOf(records.size())));
                    final JsonArray page = new JsonArray();
                    for (int i = offset; i < Math.min(records.size(), offset + size); i++) {
                        page.add(records.get(i));
                    }
                    send(exchange, 200, page.toString());
                }
            } else if (path.length >= 3 && "files".equals(path[1])) {
                final String relative = uri.getPath().substring(("/api/" + path[0] + "/files/").length());
                final File images = new File(eventDir, "files/images.json");
                final JsonObject image = images.isFile()
                        ? JsonParser.parseString(new String(Files.readAllBytes(images.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(relative)
                        : null;
                if (image == null) {
                    send(exchange, 404, "{\"error\":\"no such file\"}");
                } else {
                    send(exchange, 200, placeholderPng(image), "image/png");
                }
            } else if (path.length == 2 && "login".equals(path[1]) && "POST".equals(exchange.getRequestMethod())) {
                final JsonObject credentials = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
                JsonObject answer = null;
                for (JsonElement visitor : readEntity(eventDir, "visitors")) {
                    final JsonObject v = visitor.getAsJsonObject();
                    if (v.get("username").equals(credentials.get("username")) && v.get("password").equals(credentials.get("password"))) {
                        answer = new JsonObject();
                        answer.add("visitorId", v.get("visitorId"));
                    }
                }
                send(exchange, answer == null ? 401 : 200, answer == null ? "{\"error\":\"wrong credentials\"}" : answer.toString());
            } else if (path.length == 2 && "logout".equals(path[1]) && "POST".equals(exchange.getRequestMethod())) {
                readBody(exchange);
                send(exchange, 200, "{}");
            } else if (path.length == 2 && "live".equals(path[1])) {
                final JsonElement visitor = JsonParser.parseString(query.getOrDefault("visitor", "0"));
                final JsonArray posts = new JsonArray();
                for (JsonElement element : posts(eventDir)) {
                    posts.add(forVisitor(element.getAsJsonObject(), visitor));
                }
                final JsonObject live = new JsonObject();
                live.add("activitystream", posts);
                if (!query.containsKey("type") || query.get("type").isEmpty()) {
                    final JsonArray submitted = new JsonArray();
                    for (JsonElement element : readEntity(eventDir, "submittedsurveys")) {
                        if (element.getAsJsonObject().get("visitorId").equals(visitor)) {
                            final JsonObject survey = new JsonObject();
                            survey.add("id", element.getAsJsonObject().get("survey"));
                            submitted.add(survey);
                        }
                    }
                    live.add("submittedsurveys", submitted);
                }
                send(exchange, 200, live.toString());
            } else if (path.length >= 2 && "posts".equals(path[1])) {
                handlePosts(exchange, eventDir, path, query);
            } else if (path.length == 2 && "version".equals(path[1])) {
                final JsonObject version = new JsonObject();
                version.addProperty("version", readVersion(eventDir));
                send(exchange, 200, version.toString());
            } else if (path.length == 2 && "deltas".equals(path[1])) {
                send(exchange, 200, listDeltas(eventDir, Integer.parseInt(query.getOrDefault("from", "0"))).toString());
            } else if (path.length == 3 && "deltas".equals(path[1]) && new File(eventDir, "deltas/" + path[2]).isFile()) {
                send(exchange, 200, new String(Files.readAllBytes(new File(eventDir, "deltas/" + path[2]).toPath()), StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "{\"error\":\"unknown request\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    /**
     * The entity's records; none when the event has no file for it.
     */
    private static JsonArray readEntity(File eventDir, String entity) throws IOException {
        final File file = new File(eventDir, entity + ".json");
        if (!file.isFile()) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static int readVersion(File eventDir) throws IOException {
        final File file = new File(eventDir, "version.json");
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject().get("version").getAsInt();
    }

    /**
     * The delta files after the given version, up to the current one, in version order.
     */
    private static JsonArray listDeltas(File eventDir, int fromVersion) throws IOException {
        final int current = readVersion(eventDir);
        final JsonArray deltas = new JsonArray();
        for (int version = fromVersion + 1; version <= current; version++) {
            if (new File(eventDir, "deltas/" + version + ".json").isFile()) {
                final JsonObject delta = new JsonObject();
                delta.addProperty("file", version + ".json");
                delta.addProperty("version", version);
                deltas.add(delta);
            }
        }
        return deltas;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private synchronized JsonArray posts(File eventDir) throws IOException {
        if (mPosts == null) {
            mPosts = readEntity(eventDir, "activitystream");
        }
        return mPosts;
    }

    /** The post without its favouritedBy, with "favourited" 1 when the visitor is among them. */
    private static JsonObject forVisitor(JsonObject post, JsonElement visitor) {
        final JsonObject copy = post.deepCopy();
        final JsonArray favouritedBy = (JsonArray) copy.remove("favouritedBy");
        copy.addProperty("favourited", favouritedBy != null && favouritedBy.contains(visitor) ? 1 : 0);
        return copy;
    }

    private synchronized void handlePosts(HttpExchange exchange, File eventDir, String[] path, Map<String, String> query) throws IOException {
        final JsonArray posts = posts(eventDir);
        final boolean isPost = "POST".equals(exchange.getRequestMethod());
        final JsonObject body = isPost ? JsonParser.parseString(readBody(exchange)).getAsJsonObject() : null;
        final JsonElement visitor = isPost ? body.get("visitorId") : JsonParser.parseString(query.getOrDefault("visitor", "0"));
        JsonObject found = null;
        for (JsonElement element : posts) {
            if (path.length > 2 && element.getAsJsonObject().get("id").getAsString().equals(path[2])) {
                found = element.getAsJsonObject();
            }
        }
        if (path.length == 2 && isPost) {
            final JsonObject post = new JsonObject();
            post.addProperty("id", posts.size() == 0 ? 1 : posts.get(posts.size() - 1).getAsJsonObject().get("id").getAsLong() + 1);
            for (JsonElement v : readEntity(eventDir, "visitors")) {
                if (v.getAsJsonObject().get("visitorId").equals(visitor)) {
                    post.add("author", v.getAsJsonObject().get("username"));
                }
            }
            post.add("text", body.get("text"));
            post.add("visitorId", visitor);
            posts.add(post);
            send(exchange, 200, forVisitor(post, visitor).toString());
        } else if (path.length == 2) {
            final String mode = query.getOrDefault("mode", "ALL");
            final JsonArray list = new JsonArray();
            for (int i = posts.size() - 1; i >= 0; i--) {
                final JsonObject post = forVisitor(posts.get(i).getAsJsonObject(), visitor);
                if ("ALL".equals(mode) || "FAV".equals(mode) && post.get("favourited").getAsInt() == 1
                        || "MINE".equals(mode) && visitor.equals(post.get("visitorId"))
                        || "ENTITY".equals(mode) && post.has("entity") && post.get("entity").getAsString().equals(query.get("entity"))
                        && post.get("entityId").getAsString().equals(query.get("entityId"))) {
                    list.add(post);
                }
            }
            send(exchange, 200, list.toString());
        } else if (found == null) {
            send(exchange, 404, "{\"error\":\"no such post\"}");
        } else if (path.length == 3) {
            send(exchange, 200, forVisitor(found, visitor).toString());
        } else if ("favourite".equals(path[3])) {
            if (!found.has("favouritedBy")) {
                found.add("favouritedBy", new JsonArray());
            }
            found.getAsJsonArray("favouritedBy").add(visitor);
            send(exchange, 200, forVisitor(found, visitor).toString());
        } else if ("delete".equals(path[3]) && visitor.equals(found.get("visitorId"))) {
            posts.remove(found);
            send(exchange, 200, "{}");
        } else {
            send(exchange, 403, "{\"error\":\"not your post\"}");
        }
    }

    /**
     * A PNG of the given size filled with the given colour.
     */
    private static byte[] placeholderPng(JsonObject image) throws IOException {
        final int width = image.get("width").getAsInt();
        final int height = image.get("height").getAsInt();
        final int argb = 0xFF000000 | Integer.parseInt(image.get("colour").getAsString().substring(1), 16);
        final BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, argb);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return out.toByteArray();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("eventserver.port", 8089);
        final EventDataServer server = new EventDataServer(port, new File(System.getProperty("eventserver.data", DEFAULT_DATA_DIR)));
        server.start();
        System.out.println("Event data server stand-in on " + server.getBaseUrl());
    }
}
