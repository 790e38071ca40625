/*
 * Stand-in for the Feedbin v2 API server, for tests and local runs: a small HTTP server on this
 * machine holding the data of a JSON file (accounts, subscriptions, taggings, entries, unread and
 * starred ids). It serves what FeedbinClient calls, with HTTP Basic auth, ETag and Last-Modified
 * validators and paged entries, and changes its data on the POST calls.
 *
 * Run on its own: FeedbinServer <data.json> [port]; the base URL to give FeedbinClient
 * (system property feedbin.base_url) is http://127.0.0.1:<port>/v2/
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class FeedbinServer implements HttpHandler {

    static final int PAGE_SIZE = 100;
    private static final String PREFIX = "/v2/";

    private final Map<String, String> mAccounts = new HashMap<>();
    private final JSONArray mSubscriptions;
    private final JSONArray mTaggings;
    private final Map<Long, JSONObject> mEntries = new LinkedHashMap<>();
    private final Set<Long> mUnread = new LinkedHashSet<>();
    private final Set<Long> mStarred = new LinkedHashSet<>();
    /** Last change of each served list, in whole seconds as HTTP dates carry them. */
    private final Map<String, Long> mLastModified = new HashMap<>();
    private HttpServer mServer;

    /**
     * Entries without "published" or "created_at" get the time the data is loaded, so a data file
     * stays within the app's days-to-sync window.
     */
    public FeedbinServer(JSONObject data) throws JSONException {
        final JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            mAccounts.put(accounts.getJSONObject(i).getString("email"), accounts.getJSONObject(i).getString("password"));
        }
        mSubscriptions = data.getJSONArray("subscriptions");
        mTaggings = data.getJSONArray("taggings");
        final String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        final JSONArray entries = data.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            final JSONObject entry = entries.getJSONObject(i);
            if (!entry.has("published")) {
                entry.put("published", now);
            }
            if (!entry.has("created_at")) {
                entry.put("created_at", now);
            }
            mEntries.put(entry.getLong("id"), entry);
        }
        addIds(mUnread, data.getJSONArray("unread_entries"));
        addIds(mStarred, data.getJSONArray("starred_entries"));
        final long seconds = System.currentTimeMillis() / 1000;
        for (String name : new String[]{"subscriptions.json", "taggings.json", "entries.json", "unread_entries.json", "starred_entries.json"}) {
            mLastModified.put(name, seconds);
        }
    }

    public static FeedbinServer fromFile(File file) throws IOException, JSONException {
        return new FeedbinServer(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the API base URL. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(PREFIX, this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        final FeedbinServer server = fromFile(new File(args[0]));
        System.out.println("Feedbin stand-in: " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Feedbin API\"");
                send(exchange, 401, "");
                return;
            }
            final String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            if ("GET".equals(exchange.getRequestMethod())) {
                handleGet(exchange, endpoint);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                handlePost(exchange, endpoint);
            } else {
                // Only GET and POST are served, so DELETE, which the real Feedbin API takes on
                // unread_entries.json and starred_entries.json, gets 405 here; callers must use
                // the POST .../delete.json form instead.
                send(exchange, 405, "");
            }
        } catch (JSONException e) {
            send(exchange, 400, "");
        } finally {
            exchange.close();
        }
    }

    private boolean isAuthorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        final String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        final int colon = credentials.indexOf(':');
        return colon > 0 && credentials.substring(colon + 1).equals(mAccounts.get(credentials.substring(0, colon)));
    }

    private synchronized void handleGet(HttpExchange exchange, String endpoint) throws IOException, JSONException {
        final String body;
        switch (endpoint) {
            case "subscriptions.json":
                body = mSubscriptions.toString();
                break;
            case "taggings.json":
                body = mTaggings.toString();
                break;
            case "unread_entries.json":
                body = new JSONArray(mUnread).toString();
                break;
            case "starred_entries.json":
                body = new JSONArray(mStarred).toString();
                break;
            case "entries.json":
                body = getEntries(exchange);
                break;
            // Any other path gets 404 here, while the real API also serves further endpoints such
            // as feeds and saved searches.
            default:
                send(exchange, 404, "");
                return;
        }
        final String etag = "\"" + sha1(body) + "\"";
        final long lastModified = mLastModified.get(endpoint);
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(lastModified), ZoneOffset.UTC)));
        send(exchange, isNotModified(exchange, etag, lastModified) ? 304 : 200, body);
    }

    /**
     * If-None-Match decides when it is sent; otherwise If-Modified-Since does.
     */
    private static boolean isNotModified(HttpExchange exchange, String etag, long lastModified) {
        final String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null && !ifNoneMatch.trim().isEmpty()) {
            return ifNoneMatch.trim().equals(etag);
        }
        final String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (ifModifiedSince != null && !ifModifiedSince.trim().isEmpty()) {
            try {
                return ZonedDateTime.parse(ifModifiedSince.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= lastModified;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * ids= picks entries by id; since= keeps those created after that time. The result comes in
     * pages of PAGE_SIZE (page=, from 1), with a Links header naming the next and last pages.
     */
    private String getEntries(HttpExchange exchange) throws JSONException {
        // Only ids, since and page are read; the real entries.json also takes filters such as
        // read, starred and per_page, which this stub ignores, and it caps how many ids one
        // request may name, which this stub does not.
        final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        final List<JSONObject> result = new ArrayList<>();
        if (query.containsKey("ids")) {
            for (String id : query.get("ids").split(",")) {
                final JSONObject entry = mEntries.get(Long.parseLong(id.trim()));
                if (entry != null) {
                    result.add(entry);
                }
            }
        } else {
            final Instant since = query.containsKey("since") ? Instant.parse(query.get("since")) : null;
            for (JSONObject entry : mEntries.values()) {
                if (since == null || Instant.parse(entry.getString("created_at")).isAfter(since)) {
                    result.add(entry);
                }
            }
        }
        final int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        final int lastPage = Math.max(1, (result.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page < lastPage) {
            final String rawQuery = exchange.getRequestURI().getRawQuery();
            final String rest = rawQuery == null ? "" : rawQuery.replaceAll("(^|&)page=\\d+", "").replaceFirst("^&", "");
            final String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                    + "?" + (rest.isEmpty() ? "" : rest + "&") + "page=";
            exchange.getResponseHeaders().set("Links", "<" + url + (page + 1) + ">; rel=\"next\", <" + url + lastPage + ">; rel=\"last\"");
        }
        final int from = Math.min(result.size(), (page - 1) * PAGE_SIZE);
        return new JSONArray(result.subList(from, Math.min(result.size(), from + PAGE_SIZE))).toString();
    }

    /**
     * POST unread_entries.json / starred_entries.json adds the ids of existing entries;
     * the /delete.json variants remove them. Both answer with the ids they changed.
     */
    private synchronized void handlePost(HttpExchange exchange, String endpoint) throws IOException, JSONException {
        final boolean delete = endpoint.endsWith("/delete.json");
        final String name = delete ? endpoint.substring(0, endpoint.length() - "/delete.json".length()) : endpoint.replace(".json", "");
        final Set<Long> ids;
        if ("unread_entries".equals(name)) {
            ids = mUnread;
        } else if ("starred_entries".equals(name)) {
            ids = mStarred;
        } else {
            send(exchange, 404, "");
            return;
        }
        final JSONArray requested = new JSONObject(readBody(exchange.getRequestBody())).getJSONArray(name);
        final JSONArray changed = new JSONArray();
        for (int i = 0; i < requested.length(); i++) {
            final long id = requested.getLong(i);
            if (delete ? ids.remove(id) : mEntries.containsKey(id) && ids.add(id)) {
                changed.put(id);
            }
        }
        if (changed.length() > 0) {
            mLastModified.put(name + ".json", System.currentTimeMillis() / 1000);
        }
        send(exchange, 200, changed.toString());
    }

    private static void addIds(Set<Long> ids, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    try {
                        query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return query;
    }

    static String readBody(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) > -1) {
            body.write(buffer, 0, read);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        final boolean empty = bytes.length == 0 || status == 304;
        if (!empty) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) {
            final OutputStream outputStream = exchange.getResponseBody();
            outputStream.write(bytes);
            outputStream.close();
        }
    }

    private static String sha1(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
