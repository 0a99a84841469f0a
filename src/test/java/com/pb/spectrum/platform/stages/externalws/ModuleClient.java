/*
 * Starts a host instance for each object and sends HTTP requests to it with the JDK client,
 * returning status and body as a Reply. Every path is prefixed with /webservices and every request
 * asks for JSON; json and octets only fix the content type, and for octets the method.
 */
package com.pb.spectrum.platform.stages.externalws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.host.Main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * The module started as the host starts it, on a free port, and called over HTTP as a client.
 */
class ModuleClient {
    static final ObjectMapper JSON = new ObjectMapper();

    /**
     * URLs are built from getPort below, so the tests never need to know the host's port in
     * advance.
     */
    final Main main = new Main(0);
    private final HttpClient http = HttpClient.newHttpClient();

    record Reply(int status, String body) {
        /**
         * Parses the body again on each call; a body that is not JSON throws.
         */
        JsonNode json() throws IOException {
            return JSON.readTree(body);
        }
    }

    Reply call(String method, String path, String contentType, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + main.getPort() + "/webservices" + path))
                .header("Accept", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // Content-Type is set only when given, so a call with null sends no such header.
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    Reply json(String method, String path, String body) throws Exception {
        return call(method, path, "application/json", body);
    }

    Reply octets(String path, String body) throws Exception {
        return call("POST", path, "application/octet-stream", body);
    }

    static String resource(String name) throws IOException {
        // getResourceAsStream returns null for a missing resource, so a wrong name fails with
        // NullPointerException on readAllBytes.
        try (InputStream in = ModuleClient.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
