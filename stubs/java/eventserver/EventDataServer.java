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
 *
 * Run it alone with: java -cp target/classes:<gson> eventserver.EventDataServer [port]
 */
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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

public class EventDataServer {

    public static final String DEFAULT_DATA_DIR = "stubs/data";

    private final HttpServer mServer;
    private final File mDataDir;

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

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
