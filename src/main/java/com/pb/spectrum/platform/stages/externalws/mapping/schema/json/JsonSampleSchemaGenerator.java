/*
 * Infers a JSON Schema from one parsed sample by walking its tree recursively and emitting a
 * single schema text. Objects list a schema per field, arrays take their item schema from the
 * first element, and scalars get a type keyword.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.schema.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.SchemaGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Writes the JSON Schema of a JSON sample; an array's items take the schema of its first item.
 */
public class JsonSampleSchemaGenerator implements SchemaGenerator {
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public List<String> generateSchema(InputStream sample) throws ExternalWSConfigurationException {
        try {
            return Collections.singletonList(schemaOf(objectMapper.readTree(sample)).toString());
        } catch (IOException e) {
            // Unreadable or malformed JSON becomes a configuration error whose "contents"
            // parameter carries Jackson's message.
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.invalidSampleContents",
                    Collections.singletonMap("contents", e.getMessage()));
        }
    }

    private ObjectNode schemaOf(JsonNode sample) {
        ObjectNode schema = objectMapper.createObjectNode();
        if (sample.isObject()) {
            schema.put("type", "object");
            ObjectNode properties = schema.putObject("properties");
            // One property per field, in the sample's field order, each with its own recursively
            // built schema.
            sample.fields().forEachRemaining(field -> properties.set(field.getKey(), schemaOf(field.getValue())));
        } else if (sample.isArray()) {
            schema.put("type", "array");
            // An empty array gives a schema with no items, so nothing is known of its elements.
            if (sample.size() > 0) {
                schema.set("items", schemaOf(sample.get(0)));
            }
        } else {
            // Example: 3 gives integer, 3.5 gives number, true gives boolean, and text or JSON
            // null gives string.
            schema.put("type", sample.isIntegralNumber() ? "integer" : sample.isNumber() ? "number"
                    : sample.isBoolean() ? "boolean" : "string");
        }
        return schema;
    }
}
