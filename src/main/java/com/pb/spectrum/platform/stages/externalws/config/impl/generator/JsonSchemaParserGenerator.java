/*
 * Builds a JSON parser descriptor from JSON Schema texts. The first text is parsed into a
 * JsonSchema, the builder factory turns it into a list of node builders, and a JsonDataNodeParser
 * wraps that list. The result holds the full input list, one parser under the key "json" and the
 * format application/json. Both factories must be injected before generate runs.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json.JsonDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchema;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchemaFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Generator implementation for generating parsers based on JSON Schema.
 */
public class JsonSchemaParserGenerator implements Generator<DataNodeParser> {

    public static final String JSON = "json";

    private JsonSchemaFactory jsonSchemaFactory;

    private DataNodeBuilderFactory<Node, JsonSchema> dataNodeBuilderFactory;

    public void setJsonSchemaFactory(JsonSchemaFactory jsonSchemaFactory) {
        this.jsonSchemaFactory = jsonSchemaFactory;
    }

    public void setDataNodeBuilderFactory(DataNodeBuilderFactory dataNodeBuilderFactory) {
        this.dataNodeBuilderFactory = dataNodeBuilderFactory;
    }

    @Override
    public SchemaDescriptor<DataNodeParser> generate(List<String> schemas) throws ExternalWSConfigurationException {
        // Empty input is refused because only index 0 is read. For input [a, b], only a shapes the
        // parser, while both texts remain in the descriptor's contents.
        if (schemas.size() == 0) {
            throw new ExternalWSConfigurationException("No JSON schema provided to generate descriptor",
                    "pb.external.webservices.server.invalidDescriptor");
        }
        // Create descriptor from the first schema.
        String contents = schemas.get(0);
        try {
            // The schema text is encoded as UTF-8 to produce the bytes the schema factory reads.
            JsonSchema jsonSchema = jsonSchemaFactory.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)));
            // The builder list from the factory is passed directly to the JSON parser's
            // constructor.
            List builders = dataNodeBuilderFactory.create(jsonSchema);
            DataNodeParser dataNodeParser = new JsonDataNodeParser(builders);
            Map<String, DataNodeParser> parsers = Collections.singletonMap(JSON, dataNodeParser);
            return new SchemaDescriptor<>(schemas, parsers, "application/json");
        } catch (IOException e) {
            // An IOException from reading the schema is rethrown as a configuration exception that
            // keeps only its message.
            throw new ExternalWSConfigurationException(e.getMessage(), "pb.external.webservices.server.invalid");
        }
    }
}
