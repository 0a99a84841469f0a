/*
 * Checks the descriptor and schema endpoints. WSDL and WADL files are posted as octets or fetched
 * from a URL, and the returned operations are inspected through JSON Pointers. XSD schemas are
 * turned into XML mappers and parsers, which are deserialized with the module's ObjectMapper and
 * run locally. The same XSD is tested with qualified and with unqualified local elements; each
 * variant is paired with the exact XML its mapper must write and its parser must read, so the two
 * schema tests loop over SCHEMAS_AND_ORDERS. One module serves the class and is stopped after all
 * tests.
 */
package com.pb.spectrum.platform.stages.externalws;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Jobs 9, 10, 12 and 13 for XML: WSDL and WADL descriptors, mappers and parsers from an XSD.
 */
class DescriptorJobsTest {
    static final ModuleClient module = new ModuleClient();
    /**
     * order holds repeating item elements, each with a sku child and a qty attribute, then up to
     * three note strings, then total of a named simple type restricting decimal.
     * elementFormDefault qualified puts the local elements in urn:o too.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:o='urn:o' targetNamespace='urn:o' elementFormDefault='qualified'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence><xs:element name='sku' type='xs:string'/>"
            + "</xs:sequence><xs:attribute name='qty' type='xs:int'/></xs:complexType></xs:element>"
            + "<xs:element name='note' type='xs:string' maxOccurs='3'/><xs:element name='total' type='o:total'/>"
            + "</xs:sequence></xs:complexType></xs:element>"
            + "<xs:simpleType name='total'><xs:restriction base='xs:decimal'/></xs:simpleType></xs:schema>";
    /**
     * The default namespace declared on order is inherited by every child, which matches qualified
     * local elements. The document holds two items, two notes and total 3.50.
     */
    static final String ORDER = "<order xmlns=\"urn:o\"><item qty=\"2\"><sku>a</sku></item><item qty=\"1\"><sku>b</sku></item>"
            + "<note>x</note><note>y</note><total>3.50</total></order>";
    /**
     * Without elementFormDefault, local elements are unqualified, so only the top element order
     * stays in urn:o.
     */
    static final String UNQUALIFIED_XSD = XSD.replace(" elementFormDefault='qualified'", "");
    /**
     * Each child resets the default namespace with xmlns="" so that it is in no namespace, as the
     * unqualified schema requires; the qty attribute has no namespace in either variant.
     */
    static final String UNQUALIFIED_ORDER = "<order xmlns=\"urn:o\"><item qty=\"2\" xmlns=\"\"><sku>a</sku></item><item qty=\"1\" xmlns=\"\"><sku>b</sku></item>"
            + "<note xmlns=\"\">x</note><note xmlns=\"\">y</note><total xmlns=\"\">3.50</total></order>";
    /** Each schema with the order that its mapper writes and its parser reads. */
    static final String[][] SCHEMAS_AND_ORDERS = {{XSD, ORDER}, {UNQUALIFIED_XSD, UNQUALIFIED_ORDER}};

    @AfterAll
    static void stop() {
        module.main.stop();
    }

    /**
     * Returns the operations object keyed by operation name; the reply body is passed as the
     * assertion message, so a failing status shows the server's error text.
     */
    static JsonNode operations(String contents) throws Exception {
        ModuleClient.Reply reply = module.octets("/metadata/descriptor", contents);
        assertEquals(200, reply.status(), reply.body());
        return reply.json().get("operations");
    }

    @Test
    void wsdlOperations() throws Exception {
        JsonNode operations = operations(ModuleClient.resource("quote.wsdl"));
        // get takes the key "port/operation" literally, while at paths elsewhere must escape that
        // slash as ~1.
        JsonNode document = operations.get("QuoteSoap/GetQuote");
        assertEquals("SOAP 1.1", document.get("transport").asText());
        assertEquals("urn:quotes/GetQuote", document.get("soapAction").asText());
        assertEquals("Auth", document.at("/methods/POST/request/headersMapper/builders/0/name").asText());
        assertEquals("{urn:quotes}GetQuote", document.at("/methods/POST/request/representation/element").asText());
        // ~1 in application~1xml is the JSON Pointer escape for the slash in the media type
        // application/xml.
        assertEquals("trade", document.at("/methods/POST/responses/application~1xml/representation/parser/builders/0/builders/1/name").asText());

        JsonNode rpc = operations.get("QuoteSoap/Sum").at("/methods/POST/request/representation/mapper/builders/0");
        assertEquals("urn:quotes:rpc", rpc.get("namespace").asText());
        assertEquals("a", rpc.at("/builders/0/name").asText());
        assertEquals("SumResponse", operations.get("QuoteSoap/Sum").at("/methods/POST/responses/application~1xml/representation/parser/builders/0/name").asText());

        assertEquals("SOAP 1.2", operations.get("QuoteSoap12/GetQuote").get("transport").asText());
        // A bad operation does not fail the whole descriptor: Two is still listed, with a
        // validationError that mentions its response parts.
        assertTrue(operations.get("QuoteSoap/Two").get("validationError").asText().contains("1 message response part"));
    }

    @Test
    void wadlOperations() throws Exception {
        JsonNode operations = operations(ModuleClient.resource("orders.wadl"));
        // WADL operation keys are resource paths, so /orders becomes /~1orders in the pointer.
        JsonNode list = operations.at("/~1orders/methods/GET/request");
        assertEquals("Integer", list.at("/queryParameters/0/type").asText());
        // Headers are listed by name only, while query and path parameters also carry a type.
        assertEquals("X-Tenant", list.at("/headers/0").asText());
        JsonNode put = operations.at("/~1orders~1{id}/methods/PUT");
        assertEquals("Long", put.at("/request/pathParameters/0/type").asText());
        assertEquals("{urn:orders}order", put.at("/request/representation/element").asText());
        assertEquals("application/xml", put.at("/responses/application~1xml/representation/mediaType").asText());

        // A WADL with no grammars still yields operations, with location taken from the resources
        // base and the header parameter kept.
        String noGrammars = "<application xmlns='http://wadl.dev.java.net/2009/02'><resources base='http://localhost:9/'>"
                + "<resource path='ping'><param name='X-Tenant' style='header'/><method name='GET'/></resource></resources></application>";
        JsonNode ping = operations(noGrammars).get("/ping");
        assertEquals("http://localhost:9/", ping.get("location").asText());
        assertEquals("X-Tenant", ping.at("/methods/GET/request/headers/0").asText());
    }

    @Test
    void descriptorFromUrl() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/quote.wsdl", exchange -> {
            // Only a request carrying Basic credentials for u:p gets the WSDL; any other request
            // gets 401.
            boolean authorized = ("Basic " + java.util.Base64.getEncoder().encodeToString("u:p".getBytes()))
                    .equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ModuleClient.resource("quote.wsdl").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server to send no response body.
            exchange.sendResponseHeaders(authorized ? 200 : 401, authorized ? body.length : -1);
            exchange.getResponseBody().write(authorized ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        try {
            String url = "/metadata/descriptor?url=http://localhost:" + server.getAddress().getPort() + "/quote.wsdl";
            // With username and password in the query the fetch passes the server's check; without
            // them, as two lines below, the 401 surfaces as 500.
            ModuleClient.Reply reply = module.call("GET", url + "&username=u&password=p", null, null);
            assertEquals("WSDL", reply.json().get("type").asText());
            // Four is the number of operation keys that wsdlOperations reads from the same file.
            assertEquals(4, reply.json().get("operations").size());
            assertEquals(500, module.call("GET", url, null, null).status());
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void invalidDescriptors() throws Exception {
        // An XML document that is neither a WSDL nor a WADL is rejected with the invalidDescriptor
        // key.
        ModuleClient.Reply notDescriptor = module.octets("/metadata/descriptor", "<html/>");
        assertEquals(500, notDescriptor.status());
        assertEquals("pb.external.webservices.server.invalidDescriptor", notDescriptor.json().get("key").asText());

        // Adding a second service before the closing tag trips the service count check, and the
        // message reports the count.
        String twoServices = ModuleClient.resource("quote.wsdl").replace("</definitions>",
                "<service name='Other'/></definitions>");
        ModuleClient.Reply reply = module.octets("/metadata/descriptor", twoServices);
        assertEquals("pb.external.webservices.server.invalidDescriptor", reply.json().get("key").asText());
        assertTrue(reply.json().get("message").asText().contains("Invalid number of services found: 2"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void xmlMapperFromSchema() throws Exception {
        // Input row in DataNode shape. Repeating elements are lists of rows; the attribute qty
        // sits beside sku in each item row, and a repeating simple element such as note becomes
        // rows with one field named after the element.
        DataNode order = new DataNode();
        order.put("item", List.of(row("sku", "a", "qty", 2), row("sku", "b", "qty", 1)));
        order.put("note", List.of(row("note", "x"), row("note", "y")));
        order.put("total", new java.math.BigDecimal("3.50"));
        // Each pass builds a mapper from that schema and requires text exactly equal to the paired
        // XML, so namespace declarations must match too.
        for (String[] schemaAndXml : SCHEMAS_AND_ORDERS) {
            JsonNode mappers = module.octets("/metadata/mappers/schema", schemaAndXml[0]).json().get("builderModels");
            // builderModels is keyed by element name in {namespace}local form.
            Mapper<Node> mapper = objectMapper().treeToValue(mappers.get("{urn:o}order"), Mapper.class);
            // The top row wraps order in a one-element list under its element name, the same shape
            // the parser returns.
            assertEquals(schemaAndXml[1], xml(mapper.map(row("order", List.of(order)))));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void xmlParserFromSchema() throws Exception {
        for (String[] schemaAndXml : SCHEMAS_AND_ORDERS) {
            JsonNode parsers = module.octets("/metadata/parsers/schema", schemaAndXml[0]).json().get("builderModels");
            DataNodeParser<Node> parser = objectMapper().treeToValue(parsers.get("{urn:o}order"), DataNodeParser.class);
            // newDefaultNSInstance gives a namespace-aware builder, so element names in urn:o can
            // be matched.
            Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(new InputSource(new StringReader(schemaAndXml[1])));
            // parse returns a row whose order field is a list of rows; the first row holds the
            // document element's contents.
            DataNode order = ((List<DataNode>) parser.parse(document).get("order")).get(0);
            assertEquals(List.of(row("sku", "a", "qty", 2), row("sku", "b", "qty", 1)), order.get("item"));
            assertEquals(List.of(row("note", "x"), row("note", "y")), order.get("note"));
            assertEquals(new java.math.BigDecimal("3.50"), order.get("total"));
        }
    }

    static ObjectMapper objectMapper() {
        return module.main.getBean(ObjectMapper.class);
    }

    /**
     * Builds a DataNode from alternating name and value arguments, so row("sku","a","qty",2) gives
     * sku=a and qty=2. An odd count throws ArrayIndexOutOfBoundsException on the last name, and a
     * name that is not a String throws ClassCastException.
     */
    static DataNode row(Object... fields) {
        DataNode row = new DataNode();
        for (int i = 0; i < fields.length; i += 2) {
            row.put((String) fields[i], fields[i + 1]);
        }
        return row;
    }

    /**
     * Serializes a DOM node with an identity transformer and omits the XML declaration, so the
     * result compares directly with plain element strings.
     */
    static String xml(Node node) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }
}
