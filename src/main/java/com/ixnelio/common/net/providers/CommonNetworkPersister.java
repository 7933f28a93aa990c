package com.ixnelio.common.net.providers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.container.NetworkResult;
import com.ixnelio.common.utils.CommonLog;
import com.ixnelio.common.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the event data server: base URL and namespace (the event) are given at construction.
 */
public class CommonNetworkPersister {

    /**
     * Applies to connecting and to each read separately, so a long download may take well over 15
     * s in all.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String mBaseUrl;
    private final Long mNamespace;

    public CommonNetworkPersister(String baseUrl, Long namespace) {
        mBaseUrl = baseUrl;
        mNamespace = namespace;
    }

    public Long getNamespace() {
        return mNamespace;
    }

    /**
     * How many records of the entity the server holds for the data version.
     */
    public int getEntityCount(GenieEntity entity, String dataVersion, Long namespace) throws IOException {
        // Uses the namespace passed in, while downloadEntitySetToFile uses the one given at
        // construction.
        return readInt(entityUrl(namespace, entity) + "/count?dataVersion=" + encode(dataVersion), "count");
    }

    /**
     * Saves the page of records starting at offset (at most size, and none past totalAvailable) as
     * dir/entity_offset.json. Without overwrite, a page already saved is kept.
     */
    public NetworkResult downloadEntitySetToFile(GenieEntity entity, String dataVersion, boolean overwrite, File dir, int offset, int size,
            int totalAvailable) {
        // Each page's file name carries its offset, so the pages of one entity never collide.
        // Example: exhibitors at offset 200 is saved as exhibitors_200.json.
        final File file = new File(dir, entity.getEntityName() + "_" + offset + ".json");
        // Without overwrite, an existing file counts as done, and a restarted download skips the
        // pages already saved.
        if (!overwrite && file.exists()) {
            return new NetworkResult(true);
        }
        // The last page asks only for what remains. Example: size 100, total 250, offset 200 gives
        // 50. An offset at or past the total gives 0 or less.
        final int pageSize = Math.min(size, totalAvailable - offset);
        return saveToFile(entityUrl(mNamespace, entity) + "?dataVersion=" + encode(dataVersion) + "&offset=" + offset + "&size=" + pageSize, file);
    }

    /**
     * The data version that the server holds for the event.
     */
    public int getDataVersion() throws IOException {
        return readInt(mBaseUrl + "/" + mNamespace + "/version", "version");
    }

    /**
     * The delta files that lead from the given version to the server's, in order, each with the
     * version it brings.
     */
    public Map<String, Integer> getDeltaList(int fromVersion) throws IOException {
        final String body = readString(mBaseUrl + "/" + mNamespace + "/deltas?from=" + fromVersion);
        // LinkedHashMap keeps the server's order. If a file is named twice, it keeps its first
        // place and takes the last version.
        final Map<String, Integer> deltas = new LinkedHashMap<String, Integer>();
        try {
            for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
                final JsonObject delta = element.getAsJsonObject();
                deltas.put(delta.get("file").getAsString(), delta.get("version").getAsInt());
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("Bad delta list: " + body, e);
        }
        return deltas;
    }

    /**
     * Saves the named delta file into dir.
     */
    public NetworkResult downloadDeltaToFile(String fileName, File dir) {
        // The file name is URL-encoded in the URL but used as given for the local file.
        return saveToFile(mBaseUrl + "/" + mNamespace + "/deltas/" + encode(fileName), new File(dir, fileName));
    }

    /**
     * Logs the visitor in: the visitor's id, or null when the server refuses the credentials.
     */
    public Long login(String username, String password) throws IOException {
        final JsonObject credentials = new JsonObject();
        credentials.addProperty("username", username);
        credentials.addProperty("password", password);
        final HttpURLConnection connection = post(mBaseUrl + "/" + mNamespace + "/login", credentials.toString());
        try {
            // 401 is the only answer that gives null. Any other code but 200 becomes an
            // IOException in body().
            if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }
            // A body that is not an object, or that lacks "visitorId", becomes an IOException.
            return JsonParser.parseString(body(connection)).getAsJsonObject().get("visitorId").getAsLong();
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("Bad login answer", e);
        } finally {
            connection.disconnect();
        }
    }

    public void logout(long visitorId) throws IOException {
        final JsonObject visitor = new JsonObject();
        visitor.addProperty("visitorId", visitorId);
        final HttpURLConnection connection = post(mBaseUrl + "/" + mNamespace + "/logout", visitor.toString());
        try {
            // The body is read only so that an answer other than 200 throws. Its content is
            // ignored.
            body(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The live data of the type (all types when null) for the visitor (0 for none), as JSON text.
     */
    public String getLiveData(String type, long visitorId) throws IOException {
        // A null type is sent as an empty "type=" parameter.
        return readString(mBaseUrl + "/" + mNamespace + "/live?type=" + encode(type) + "&visitor=" + visitorId);
    }

    /**
     * A request to the event's path on the server (a GET, or a POST of the JSON body when there is
     * one); the answer's body.
     */
    public String request(String path, String jsonBody) throws IOException {
        final String url = mBaseUrl + "/" + mNamespace + "/" + path;
        // A null body makes a GET. Any other body, even an empty one, makes a POST.
        return body(jsonBody == null ? connect(url) : post(url, jsonBody));
    }

    private HttpURLConnection post(String url, String json) throws IOException {
        final HttpURLConnection connection = connect(url);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is written and the stream closed before the response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private NetworkResult saveToFile(String url, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = open(url);
            final File dir = file.getParentFile();
            // The workers save pages at once: another may make the folder between check and make.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("Could not create " + dir);
            }
            out = new FileOutputStream(file);
            copy(in, out);
            return new NetworkResult(true);
        } catch (IOException e) {
            CommonLog.err("^ NET: download of " + url + " failed: " + e.getMessage());
            return new NetworkResult(false);
        } finally {
            StreamUtils.close(in);
            StreamUtils.close(out);
        }
    }

    private String entityUrl(Long namespace, GenieEntity entity) {
        return mBaseUrl + "/" + namespace + "/entities/" + entity.getEntityName();
    }

    private static String encode(String value) {
        try {
            // UnsupportedEncodingException is an IOException. It cannot occur, because every Java
            // runtime supports UTF-8.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The number under the key of the JSON object that the URL answers.
     */
    private int readInt(String url, String key) throws IOException {
        final String body = readString(url);
        try {
            return JsonParser.parseString(body).getAsJsonObject().get(key).getAsInt();
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new IOException("Bad " + key + " from " + url + ": " + body, e);
        }
    }

    private String readString(String url) throws IOException {
        return body(connect(url));
    }

    /**
     * The body of a successful answer as text; any other answer is an IOException.
     */
    private static String body(HttpURLConnection connection) throws IOException {
        final InputStream in = stream(connection);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole body is held in memory and decoded as UTF-8, whatever charset the answer
            // declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            StreamUtils.close(in);
        }
    }

    private InputStream open(String url) throws IOException {
        return stream(connect(url));
    }

    /**
     * The body of a successful answer; any other answer is an IOException.
     */
    private static InputStream stream(HttpURLConnection connection) throws IOException {
        // Only 200 counts as success. Any other 2xx, such as 204, is an IOException too.
        final int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
        return connection.getInputStream();
    }

    private static HttpURLConnection connect(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Neither stream is closed or flushed here. The caller does that.
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
