package com.mivolin.worker.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mivolin.worker.model.Node;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

/**
 * HTTP client for the NDF server. Requests are form-encoded, answers are JSON; a refused request
 * answers with a non-200 status and {"error": reason}.
 * The server address comes from the system property ndf.api.url (default http://localhost:8080).
 */
public class ApiClient {

    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private static String baseUrl() {
        return System.getProperty("ndf.api.url", "http://localhost:8080");
    }

    /**
     * Returns the session id for base_name and passkey; a refused login throws with the server's reason.
     */
    public static String login(String baseName, String passkey) throws Exception {
        String answer = post("/login", form("base_name", baseName, "passkey", passkey));
        return GSON.fromJson(answer, JsonObject.class).get("session_id").getAsString();
    }

    /**
     * Nodes of the given type for this session; an unknown session throws IOException.
     */
    public static List<Node> fetchNodes(String sessionId, int type) throws IOException {
        String query = form("session_id", sessionId, "type", String.valueOf(type));
        String answer = send(HttpRequest.newBuilder(URI.create(baseUrl() + "/nodes?" + query)).GET());
        return GSON.fromJson(answer, new TypeToken<List<Node>>() { }.getType());
    }

    /**
     * Uploads one file with the words read from it to a node; a refused upload throws IOException.
     */
    public static void uploadFile(String sessionId, int nodeId, File file, Set<String> words) throws IOException {
        String content = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        post("/upload", form("session_id", sessionId, "node_id", String.valueOf(nodeId),
                "file_name", file.getName(), "content", content, "words", String.join("\n", words)));
    }

    /**
     * The server answered and refused the request; any other IOException means it was not reached.
     */
    public static class RefusedException extends IOException {
        RefusedException(String reason) {
            super(reason);
        }
    }

    private static String post(String path, String body) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(baseUrl() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    private static String send(HttpRequest.Builder request) throws IOException {
        HttpResponse<String> response;
        try {
            response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (ConnectException e) {
            throw new IOException("Server nicht erreichbar: " + baseUrl(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Anfrage unterbrochen", e);
        }
        if (response.statusCode() != 200) {
            throw new RefusedException(errorReason(response));
        }
        return response.body();
    }

    private static String errorReason(HttpResponse<String> response) {
        try {
            JsonObject answer = GSON.fromJson(response.body(), JsonObject.class);
            if (answer != null && answer.has("error")) {
                return answer.get("error").getAsString();
            }
        } catch (JsonParseException e) {
            // not a JSON refusal; the status says enough
        }
        return "HTTP " + response.statusCode();
    }

    private static String form(String... keysAndValues) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            pairs.add(keysAndValues[i] + "=" + URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return String.join("&", pairs);
    }
}
