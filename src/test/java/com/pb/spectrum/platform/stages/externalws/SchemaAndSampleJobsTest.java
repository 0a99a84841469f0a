/*
 * Builds JSON and XML mappers and parsers from a JSON Schema and from sample documents through the
 * metadata endpoints, deserializes them with the module's ObjectMapper, and runs them locally.
 * people() is the DataNode that every JSON mapper must turn into PEOPLE and every JSON parser must
 * return from it, so the schema and sample paths are held to the same shape. The last test also
 * calls the configuration manager bean directly to read error details.
 */
package com.pb.spectrum.platform.stages.externalws;

import static com.pb.spectrum.platform.stages.externalws.DescriptorJobsTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.config.ExternalWSMetadataConfigurationManager;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Jobs 12-15: JSON Schema mappers and parsers, and both from XML and JSON samples.
 */
class SchemaAndSampleJobsTest {
    static final ModuleClient module = new ModuleClient();
    static final ObjectMapper objectMapper = module.main.getBean(ObjectMapper.class);
    /**
     * An array of people with name, integer age, a string array of tags and a nested address
     * object with city.
     */
    static final String SCHEMA = "{\"type\":\"array\",\"items\":{\"type\":\"object\",\"properties\":{"
            + "\"name\":{\"type\":\"string\"},\"age\":{\"type\":\"integer\"},\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}},"
            + "\"address\":{\"type\":\"object\",\"properties\":{\"city\":{\"type\":\"string\"}}}}}}";
    /**
     * Bo has no tags and no address, so mappers must omit absent fields and parsers must not add
     * them.
     */
    static final String PEOPLE = "[{\"name\":\"Ann\",\"age\":41,\"tags\":[\"a\",\"b\"],\"address\":{\"city\":\"Oslo\"}},{\"name\":\"Bo\",\"age\":7}]";
    /**
     * id is an attribute, item repeats, and total holds decimal text.
     */
    static final String ORDER = "<o:order xmlns:o=\"urn:o\" id=\"3\"><o:item>a</o:item><o:item>b</o:item><o:total>1.5</o:total></o:order>";

    @AfterAll
    static void stop() {
        module.main.stop();
    }

    /**
     * Slashes in the key are escaped as ~1 for the JSON Pointer; the reply body is the assertion
     * message on a failing status.
     */
    static <T> T model(String path, String contents, String key, Class<T> type) throws Exception {
        ModuleClient.Reply reply = module.octets(path, contents);
        assertEquals(200, reply.status(), reply.body());
        return objectMapper.treeToValue(reply.json().at("/builderModels/" + key.replace("/", "~1")), type);
    }

    static DataNode people() {
        // Ages are Long values; tags become rows with one field named tags, and the single address
        // object is still a one-row list.
        DataNode ann = row("name", "Ann", "age", 41L, "tags", List.of(row("tags", "a"), row("tags", "b")),
                "address", List.of(row("city", "Oslo")));
        // The top row holds the array's rows under the field root.
        return row("root", List.of(ann, row("name", "Bo", "age", 7L)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void jsonMapperFromSchema() throws Exception {
        Mapper<JsonNode> mapper = model("/metadata/mappers/schema", SCHEMA, "json", Mapper.class);
        // Compares compact JSON text, so fields must come out in the schema's property order.
        assertEquals(PEOPLE, mapper.map(people()).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void jsonParserFromSchema() throws Exception {
        DataNodeParser<JsonNode> parser = model("/metadata/parsers/schema", SCHEMA, "json", DataNodeParser.class);
        assertEquals(people(), parser.parse(objectMapper.readTree(PEOPLE)));
    }

    @Test
    @SuppressWarnings("unchecked")
    void mappersFromSamples() throws Exception {
        Mapper<JsonNode> json = model("/metadata/mappers/sample", PEOPLE, "json", Mapper.class);
        assertEquals(PEOPLE, json.map(people()).toString());

        Mapper<Node> xml = model("/metadata/mappers/sample", ORDER, "{urn:o}order", Mapper.class);
        // Equality depends on exact value types: Integer for id and Float for total, such as 1.5f.
        DataNode order = row("id", 3, "item", List.of(row("item", "a"), row("item", "b")), "total", 1.5f);
        // The mapper writes order with a default namespace declaration instead of the sample's o
        // prefix.
        assertEquals("<order id=\"3\" xmlns=\"urn:o\"><item>a</item><item>b</item><total>1.5</total></order>",
                DescriptorJobsTest.xml(xml.map(row("order", List.of(order)))));
    }

    @Test
    @SuppressWarnings("unchecked")
    void parsersFromSamples() throws Exception {
        DataNodeParser<JsonNode> json = model("/metadata/parsers/sample", PEOPLE, "json", DataNodeParser.class);
        assertEquals(people(), json.parse(objectMapper.readTree(PEOPLE)));

        DataNodeParser<Node> xml = model("/metadata/parsers/sample", ORDER, "{urn:o}order", DataNodeParser.class);
        Node document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(new InputSource(new StringReader(ORDER)));
        DataNode order = row("id", 3, "item", List.of(row("item", "a"), row("item", "b")), "total", 1.5f);
        assertEquals(row("order", List.of(order)), xml.parse(document));
    }

    @Test
    void invalidSamplesAndSchemas() throws Exception {
        // Text that is neither JSON nor XML fails with the invalidSampleContents key.
        ModuleClient.Reply reply = module.octets("/metadata/parsers/sample", "name,age");
        assertEquals(500, reply.status());
        assertEquals("pb.external.webservices.server.invalidSampleContents", reply.json().get("key").asText());

        ExternalWSMetadataConfigurationManager manager = module.main.getBean(ExternalWSMetadataConfigurationManager.class);
        // Mixing a JSON schema and an XML schema in one call is rejected, and the letter parameter
        // reports "<" from the XML entry.
        ExternalWSConfigurationException mixed = assertThrows(ExternalWSConfigurationException.class,
                () -> manager.generateMappersFromSchema(List.of(SCHEMA, "<a/>")));
        assertEquals("<", mixed.getLocalizedErrorInfo().getParams().get("letter"));
        // An empty list is rejected with the invalidDescriptor key.
        ExternalWSConfigurationException empty = assertThrows(ExternalWSConfigurationException.class,
                () -> manager.generateParsersFromSchema(List.of()));
        assertEquals("pb.external.webservices.server.invalidDescriptor", empty.getLocalizedErrorInfo().getKey());
    }
}
