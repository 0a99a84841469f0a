/*
 * Runs two fake services on one loopback HTTP server and previews definitions against them through
 * the module. The SOAP definition is assembled from what the descriptor endpoint returns for
 * quote.wsdl. The REST definition is literal JSON plus a parser built from a JSON Schema. Each
 * test posts a definition, with input rows for previews, and checks the stage fields or the exact
 * rows returned. The fake services echo parts of each request into their answers, so the expected
 * output shows which inputs actually reached the wire.
 */
package com.pb.spectrum.platform.stages.externalws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Jobs 11 and 16: the stage's fields, and a preview against a SOAP and a REST service that run on
 * loopback and answer from the request.
 */
class PreviewJobsTest {
    static final ModuleClient module = new ModuleClient();
    /**
     * Started during static initialization, before any test runs, so definitions can embed its
     * port.
     */
    static final HttpServer services = start();

    @AfterAll
    static void stop() {
        module.main.stop();
        services.stop(0);
    }

    static HttpServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/quotes", PreviewJobsTest::quote);
            server.createContext("/api/city/", PreviewJobsTest::weather);
            server.start();
            return server;
        } catch (IOException e) {
            // Wrapped because a static field initializer cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads symbol, count, token and Username from the request in any namespace. Price is
     * count*2.5; the first trade's venue is token with volume count*100, and the second's is
     * Username with volume count. For count 2 and token t1 that gives price 5.0 and volumes 200
     * and 2.
     */
    static void quote(HttpExchange exchange) throws IOException {
        try {
            Document request = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(exchange.getRequestBody());
            String symbol = text(request, "symbol");
            int count = Integer.parseInt(text(request, "count"));
            // Symbol BAD produces a SOAP Fault body instead of a quote.
            String answer = symbol.equals("BAD")
                    ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown symbol " + symbol + "</faultstring></soap:Fault>"
                    : "<q:GetQuoteResponse xmlns:q='urn:quotes'><q:price>" + count * 2.5 + "</q:price>"
                    + "<q:trade venue='" + text(request, "token") + "'><q:volume>" + count * 100 + "</q:volume></q:trade>"
                    + "<q:trade venue='" + text(request, "Username") + "'><q:volume>" + count + "</q:volume></q:trade></q:GetQuoteResponse>";
            // The action is accepted either as the quoted SOAPAction header or as an action
            // parameter in Content-Type, which covers SOAP 1.1 and SOAP 1.2; if neither matches,
            // the reply status is 500.
            boolean soapAction = "\"urn:quotes/GetQuote\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction"))
                    || exchange.getRequestHeaders().getFirst("Content-Type").matches(".*action=\"?urn:quotes/GetQuote.*");
            // The envelope reuses the request's envelope namespace, so a SOAP 1.2 request gets a
            // SOAP 1.2 reply.
            send(exchange, symbol.equals("BAD") || !soapAction ? 500 : 200, "<soap:Envelope xmlns:soap='"
                    + request.getDocumentElement().getNamespaceURI() + "'><soap:Body>" + answer + "</soap:Body></soap:Envelope>");
        } catch (Exception e) {
            // Any failure, such as a missing element or a count that is not a number, answers 400
            // with the exception text.
            send(exchange, 400, e.toString());
        }
    }

    static void weather(HttpExchange exchange) throws IOException {
        // The city is everything in the path after /api/city/.
        String city = exchange.getRequestURI().getPath().substring("/api/city/".length());
        // Removes "units=" from the query string, so units=C gives C.
        String units = exchange.getRequestURI().getQuery().replace("units=", "");
        if (city.equals("Nowhere")) {
            send(exchange, 404, "no such city");
        } else {
            // Returns two rows. temp is the length of the city name, and units is units followed
            // by the X-Key header, giving "null" when the header is absent. The second row has
            // only city-north and temp 0; for Oslo, C and k this gives temp 4 and units "Ck".
            send(exchange, 200, "[{\"city\":\"" + city + "\",\"temp\":" + city.length() + ",\"units\":\"" + units
                    + exchange.getRequestHeaders().getFirst("X-Key") + "\"},{\"city\":\"" + city + "-north\",\"temp\":0}]");
        }
    }

    static String text(Document document, String name) {
        // Matches the local name in any namespace and takes the first match; with no match,
        // item(0) is null and getTextContent throws.
        return document.getElementsByTagNameNS("*", name).item(0).getTextContent();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** A SOAP definition made of what the descriptor endpoint gives for the operation. */
    static ObjectNode soapDefinition() throws Exception {
        // ~1 escapes the slash in the operation key QuoteSoap/GetQuote.
        JsonNode operation = module.octets("/metadata/descriptor", ModuleClient.resource("quote.wsdl")).json()
                .at("/operations/QuoteSoap~1GetQuote");
        JsonNode post = operation.at("/methods/POST");
        ObjectNode definition = ModuleClient.JSON.createObjectNode().put("type", "SOAP").put("name", "quotes")
                .put("url", "http://localhost:" + services.getAddress().getPort() + "/quotes")
                .put("soapAction", operation.get("soapAction").asText()).put("transport", operation.get("transport").asText());
        // The quote service echoes the WS-Security username as the second trade's venue, which is
        // how soapPreview sees "ann".
        definition.putObject("security").put("type", "WSSECURITY").put("username", "ann").put("password", "secret");
        // The mapper, headers mapper and parser are copied unchanged from the descriptor reply, so
        // these tests also show that its output can serve as a definition.
        definition.set("requestMapper", post.at("/request/representation/mapper"));
        definition.set("headersMapper", post.at("/request/headersMapper"));
        definition.set("responseParser", post.at("/responses/application~1xml/representation/parser"));
        return definition;
    }

    static ObjectNode restDefinition() throws Exception {
        // An array of objects with city, temp and units, matching the weather service's reply.
        String schema = "{\"type\":\"array\",\"items\":{\"type\":\"object\",\"properties\":{\"city\":{\"type\":\"string\"},"
                + "\"temp\":{\"type\":\"integer\"},\"units\":{\"type\":\"string\"}}}}";
        ObjectNode definition = (ObjectNode) ModuleClient.JSON.readTree("{\"type\":\"REST\",\"name\":\"weather\",\"url\":\"http://localhost:"
                + services.getAddress().getPort() + "/api\",\"resource\":\"/city/{city}\",\"method\":\"GET\","
                + "\"pathParameters\":[{\"name\":\"city\",\"type\":\"String\"}],\"queryParameters\":[{\"name\":\"units\",\"type\":\"String\"}],"
                + "\"headers\":[{\"name\":\"X-Key\",\"type\":\"String\"}]}");
        // The schema parser is stored under the builderModels key "json".
        definition.set("responseParser", module.octets("/metadata/parsers/schema", schema).json().at("/builderModels/json"));
        return definition;
    }

    static JsonNode preview(ObjectNode definition, String rows, int status) throws Exception {
        // Definition and rows are spliced in as raw JSON text; ObjectNode's toString yields JSON.
        ModuleClient.Reply reply = module.json("POST", "/external/preview", "{\"definition\":" + definition + ",\"rows\":" + rows + "}");
        assertEquals(status, reply.status(), reply.body());
        return reply.json();
    }

    @Test
    void stageInterfaces() throws Exception {
        JsonNode soap = module.json("POST", "/metadata/stageInterface", soapDefinition().toString()).json();
        // Input fields are symbol and count from the request mapper, then token from the headers
        // mapper. Output fields are price and the list field trade, with the response element
        // flattened away by StageInterfaceFactoryImpl.
        assertEquals("[{\"name\":\"symbol\",\"type\":\"String\",\"fields\":null},{\"name\":\"count\",\"type\":\"Integer\",\"fields\":null},"
                + "{\"name\":\"token\",\"type\":\"String\",\"fields\":null}]", soap.get("inputFields").toString());
        assertEquals("[{\"name\":\"price\",\"type\":\"Double\",\"fields\":null},{\"name\":\"trade\",\"type\":\"list\",\"fields\":["
                + "{\"name\":\"venue\",\"type\":\"String\",\"fields\":null},{\"name\":\"volume\",\"type\":\"Long\",\"fields\":null}]}]",
                soap.get("outputFields").toString());

        JsonNode rest = module.json("POST", "/metadata/stageInterface", restDefinition().toString()).json();
        // For REST the parameter fields follow in the factory's order: path parameter city, query
        // parameter units, then header X-Key.
        assertEquals("[city, units, X-Key]", rest.get("inputFields").findValuesAsText("name").toString());
        assertEquals("[city, temp, units]", rest.get("outputFields").findValuesAsText("name").toString());
    }

    @Test
    void soapPreview() throws Exception {
        JsonNode rows = preview(soapDefinition(), "[{\"symbol\":\"ACME\",\"count\":2,\"token\":\"t1\"},{\"symbol\":\"XYZ\",\"count\":4,\"token\":\"t2\"}]", 200);
        // Each input row yields one output row, each with a price and a trade list of two entries.
        assertEquals("[{\"price\":5.0,\"trade\":[{\"venue\":\"t1\",\"volume\":200},{\"venue\":\"ann\",\"volume\":2}]},"
                + "{\"price\":10.0,\"trade\":[{\"venue\":\"t2\",\"volume\":400},{\"venue\":\"ann\",\"volume\":4}]}]", rows.toString());

        ObjectNode soap12 = soapDefinition().put("transport", "SOAP 1.2");
        // SOAP 1.2 carries the action in Content-Type; count 2 still gives price 5.0.
        assertEquals(5.0, preview(soap12, "[{\"symbol\":\"ACME\",\"count\":2,\"token\":\"t\"}]", 200).at("/0/price").asDouble());

        // A fault reply makes the preview fail with 500, and the message contains the faultstring.
        JsonNode fault = preview(soapDefinition(), "[{\"symbol\":\"BAD\",\"count\":1}]", 500);
        assertTrue(fault.get("message").asText().contains("Unknown symbol BAD"), fault.toString());
    }

    @Test
    void restPreview() throws Exception {
        // Each input row yields two output rows, so four in input order. The Rome row sends no
        // X-Key, so the service echoes "Fnull"; Rome's length 4 gives temp 4.
        JsonNode rows = preview(restDefinition(), "[{\"city\":\"Oslo\",\"units\":\"C\",\"X-Key\":\"k\"},{\"city\":\"Rome\",\"units\":\"F\"}]", 200);
        assertEquals("[{\"city\":\"Oslo\",\"temp\":4,\"units\":\"Ck\"},{\"city\":\"Oslo-north\",\"temp\":0,\"units\":null},"
                + "{\"city\":\"Rome\",\"temp\":4,\"units\":\"Fnull\"},{\"city\":\"Rome-north\",\"temp\":0,\"units\":null}]", rows.toString());

        // The service's 404 surfaces as a 500 preview whose message holds the status and the body.
        JsonNode missing = preview(restDefinition(), "[{\"city\":\"Nowhere\",\"units\":\"C\"}]", 500);
        assertTrue(missing.get("message").asText().contains("HTTP 404: no such city"), missing.toString());
    }
}
