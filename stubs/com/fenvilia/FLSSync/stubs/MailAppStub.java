/*
 * Stand-in for the app's mail server (the FLS mailing app on port 8080), which does not exist here: it takes the
 * POST of JSON {email, subject, message} at /FLS-mailing-app/mail/send, appends the mail to the outbox file
 * target/mail-outbox.jsonl (one JSON line: email, subject, message) instead of sending it, and answers true.
 * A request without a recipient is refused (400, false).
 */
package com.fenvilia.FLSSync.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public final class MailAppStub {

    public static final int PORT = 8080;
    public static final File OUTBOX = new File("target/mail-outbox.jsonl");
    private static HttpServer server;

    private MailAppStub() {
    }

    /** Starts the server on 127.0.0.1:8080, unless one runs there already: that one is then used. */
    public static synchronized void start() throws IOException {
        server = server != null ? server : SyncGatewayStub.serve(PORT, "/FLS-mailing-app/mail/send", MailAppStub::handle);
    }

    /** Stops the server that start() started, if any. */
    public static synchronized void stop() {
        server = SyncGatewayStub.stop(server);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject request = exchange.getRequestMethod().equals("POST")
                ? SyncGatewayStub.readJson(exchange).getAsJsonObject() : new JsonObject();
        JsonElement email = request.get("email");
        if (email == null || !email.isJsonPrimitive() || email.getAsString().isEmpty()) {
            SyncGatewayStub.send(exchange, 400, "false");
            return;
        }
        JsonObject mail = new JsonObject();
        for (String field : new String[]{"email", "subject", "message"}) {
            mail.add(field, request.get(field));
        }
        synchronized (MailAppStub.class) {
            Files.write(OUTBOX.toPath(), (mail + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        SyncGatewayStub.send(exchange, 200, "true");
    }
}
