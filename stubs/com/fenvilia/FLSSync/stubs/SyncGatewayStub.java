/*
 * Stand-in for the app's sync server (a Couchbase Sync Gateway on port 4984), which does not exist here: a small
 * CouchDB-style server for the requests of Couchbase Lite 1.4's replicator, keeping the documents of the databases
 * userdata and flsworkoutlist and their revisions in memory. It serves the database root, checkpoints under _local/,
 * _changes (normal or longpoll, with the filter sync_gateway/bychannel), _revs_diff, _bulk_docs with
 * new_edits=false, _all_docs with keys and the read of a document (at a revision). Every document is in the channel
 * "admin" and in its owner's channel (a user document's _id, a workout document's user_id); a pull without channels
 * gets every document.
 */
package com.fenvilia.FLSSync.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Each request reaches one Db while its lock is held. A longpoll _changes waits on that same
 * lock's monitor and gives the lock up while it waits; a _bulk_docs call wakes it. Doc keeps the
 * leaves and known revision ids that _changes, _revs_diff and reads are built from.
 */
public final class SyncGatewayStub {

    public static final int PORT = 4984;
    /** How long a longpoll waits for a change: past the 30 s after which CBL polls again at once, within its 40 s read timeout. */
    private static final long LONGPOLL_MILLIS = 35000;
    private static final Gson GSON = new Gson();
    private static HttpServer server;

    private SyncGatewayStub() {
    }

    /** Starts the server, empty, on 127.0.0.1:4984, unless one runs there already: that one is then used. */
    public static synchronized void start() throws IOException {
        Map<String, Db> databases = Map.of(
                "userdata", new Db("userdata", "_id"), "flsworkoutlist", new Db("flsworkoutlist", "user_id"));
        server = server != null ? server : serve(PORT, "/", exchange -> handle(exchange, databases));
    }

    /** Stops the server that start() started, if any. */
    public static synchronized void stop() {
        server = stop(server);
    }

    /** Serves handler at path on 127.0.0.1:port on daemon threads; null if the port is bound already. */
    static HttpServer serve(int port, String path, HttpHandler handler) throws IOException {
        HttpServer started;
        try {
            started = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return null;
        }
        started.createContext(path, handler);
        started.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-" + port);
            thread.setDaemon(true);
            return thread;
        }));
        started.start();
        return started;
    }

    static HttpServer stop(HttpServer started) {
        if (started != null) {
            started.stop(0);
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonElement readJson(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    /** Routes /{db}/{rest}?{query}; a POST to _changes gives its parameters in the body. */
    private static void handle(HttpExchange exchange, Map<String, Db> databases) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
        Db db = databases.get(path[0]);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        String method = exchange.getRequestMethod();
        JsonElement body = method.equals("GET") ? null : readJson(exchange);
        Object[] reply = {404, json("error", "not_found")};
        if (db != null) {
            synchronized (db) {
                reply = db.answer(method, path.length > 1 ? path[1] : "", query, body);
            }
        }
        send(exchange, (Integer) reply[0], reply[1].toString());
    }

    private static JsonElement json(Object... keysAndValues) {
        Map<Object, Object> object = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return GSON.toJsonTree(object);
    }

    private static int generation(String revId) {
        return Integer.parseInt(revId.substring(0, revId.indexOf('-')));
    }

    private static boolean deleted(JsonObject revision) {
        return revision.has("_deleted") && revision.get("_deleted").getAsBoolean();
    }

    /** One database: its documents, the sequence of its last change, its checkpoints. */
    private static final class Db {
        final String name;
        final String ownerField;
        final Map<String, Doc> docs = new HashMap<>();
        final Map<String, JsonObject> local = new HashMap<>();
        long seq;

        Db(String name, String ownerField) {
            this.name = name;
            this.ownerField = ownerField;
        }

        Object[] answer(String method, String rest, Map<String, String> query, JsonElement body) {
            if (rest.isEmpty()) {
                return new Object[]{200, json("db_name", name, "update_seq", seq)};
            } else if (rest.startsWith("_local/")) {
                if (method.equals("PUT")) {
                    JsonObject checkpoint = body.getAsJsonObject();
                    JsonObject old = local.get(rest);
                    String rev = "0-" + (old == null ? 1 : Integer.parseInt(old.get("_rev").getAsString().substring(2)) + 1);
                    checkpoint.addProperty("_id", rest);
                    checkpoint.addProperty("_rev", rev);
                    local.put(rest, checkpoint);
                    return new Object[]{201, json("id", rest, "ok", true, "rev", rev)};
                }
                return local.containsKey(rest) ? new Object[]{200, local.get(rest)} : new Object[]{404, json("error", "not_found")};
            } else if (rest.equals("_changes")) {
                for (Map.Entry<String, JsonElement> param : body == null ? Set.<Map.Entry<String, JsonElement>>of()
                        : body.getAsJsonObject().entrySet()) {
                    query.put(param.getKey(), param.getValue().getAsString());
                }
                return new Object[]{200, changes(query)};
            } else if (rest.equals("_revs_diff")) {
                JsonObject diff = new JsonObject();
                for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet()) {
                    Doc doc = docs.get(entry.getKey());
                    JsonArray missing = new JsonArray();
                    for (JsonElement rev : entry.getValue().getAsJsonArray()) {
                        if (doc == null || !doc.known.contains(rev.getAsString())) {
                            missing.add(rev);
                        }
                    }
                    if (missing.size() > 0) {
                        diff.add(entry.getKey(), json("missing", missing));
                    }
                }
                return new Object[]{200, diff};
            } else if (rest.equals("_bulk_docs")) {
                JsonArray saved = new JsonArray();
                // Each revision is stored under the _rev it carries, whatever new_edits says.
                // CouchDB, when new_edits is left true, would give each document a new revision
                // instead.
                for (JsonElement revision : body.getAsJsonObject().getAsJsonArray("docs")) {
                    saved.add(put(revision.getAsJsonObject()));
                }
                notifyAll();
                return new Object[]{201, saved};
            } else if (rest.equals("_all_docs")) {
                JsonArray rows = new JsonArray();
                for (JsonElement key : body.getAsJsonObject().getAsJsonArray("keys")) {
                    Doc doc = docs.get(key.getAsString());
                    JsonObject row = new JsonObject();
                    row.add("key", key);
                    if (doc == null || deleted(doc.current())) {
                        row.addProperty("error", "not_found");
                    } else {
                        row.add("id", key);
                        row.add("value", json("rev", doc.winner()));
                        row.add("doc", doc.current());
                    }
                    rows.add(row);
                }
                return new Object[]{200, json("rows", rows)};
            }
            Doc doc = docs.get(rest);
            JsonObject revision = doc == null ? null : doc.revs.get(query.getOrDefault("rev", doc.winner()));
            if (revision == null || (!query.containsKey("rev") && deleted(revision))) {
                return new Object[]{404, json("error", "not_found")};
            }
            return new Object[]{200, revision};
        }

        /** Stores a revision as it comes (new_edits=false), with the history in its _revisions. */
        JsonElement put(JsonObject revision) {
            String id = revision.get("_id").getAsString();
            String revId = revision.get("_rev").getAsString();
            Doc doc = docs.computeIfAbsent(id, Doc::new);
            List<String> history = new ArrayList<>(Arrays.asList(revId));
            if (revision.has("_revisions")) {
                JsonObject revisions = revision.getAsJsonObject("_revisions");
                JsonArray ids = revisions.getAsJsonArray("ids");
                for (int i = 1; i < ids.size(); i++) {
                    history.add((revisions.get("start").getAsInt() - i) + "-" + ids.get(i).getAsString());
                }
            }
            if (!doc.known.contains(revId)) {
                doc.leaves.removeAll(history);
                doc.leaves.add(revId);
                doc.revs.put(revId, revision);
                doc.known.addAll(history);
                if (revision.has(ownerField)) {
                    doc.owner = revision.get(ownerField).getAsString();
                }
                doc.seq = ++seq;
            }
            return json("id", id, "rev", revId);
        }

        /** The documents changed since the given sequence in the asked channels; a longpoll waits for one. */
        JsonElement changes(Map<String, String> query) {
            long since = Long.parseLong(query.getOrDefault("since", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "" + Integer.MAX_VALUE));
            Set<String> channels = "sync_gateway/bychannel".equals(query.get("filter"))
                    ? new HashSet<>(Arrays.asList(query.getOrDefault("channels", "").split(","))) : null;
            boolean active = "true".equals(query.get("active_only"));
            long end = System.currentTimeMillis() + LONGPOLL_MILLIS;
            JsonArray results = new JsonArray();
            long lastSeq = since;
            while (true) {
                List<Doc> changed = new ArrayList<>(docs.values());
                changed.sort(Comparator.comparingLong(doc -> doc.seq));
                for (Doc doc : changed) {
                    if (doc.seq > since && results.size() < limit && !(active && deleted(doc.current()))
                            && (channels == null || channels.contains("admin") || channels.contains(doc.owner))) {
                        JsonObject change = new JsonObject();
                        change.addProperty("seq", doc.seq);
                        change.addProperty("id", doc.id);
                        JsonArray revs = new JsonArray();
                        for (String leaf : doc.leaves) {
                            revs.add(json("rev", leaf));
                        }
                        change.add("changes", revs);
                        if (deleted(doc.current())) {
                            change.addProperty("deleted", true);
                        }
                        results.add(change);
                        lastSeq = doc.seq;
                    }
                }
                long wait = end - System.currentTimeMillis();
                if (results.size() > 0 || !"longpoll".equals(query.get("feed")) || wait <= 0) {
                    break;
                }
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return json("results", results, "last_seq", results.size() < limit ? Math.max(lastSeq, seq) : lastSeq);
        }
    }

    /** A document: its revisions by id, every revision id known in its history, its leaves, owner and sequence. */
    private static final class Doc {
        final String id;
        final Map<String, JsonObject> revs = new HashMap<>();
        final Set<String> known = new HashSet<>();
        final Set<String> leaves = new HashSet<>();
        String owner;
        long seq;

        Doc(String id) {
            this.id = id;
        }

        JsonObject current() {
            return revs.get(winner());
        }

        /** The winning leaf: not deleted first, then the highest generation, then the highest id. */
        String winner() {
            return leaves.stream().max(Comparator.comparing((String rev) -> !deleted(revs.get(rev)))
                    .thenComparingInt(SyncGatewayStub::generation).thenComparing(rev -> rev)).orElse(null);
        }
    }
}
