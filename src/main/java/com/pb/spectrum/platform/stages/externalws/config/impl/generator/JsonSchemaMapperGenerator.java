/*
 * Builds a JSON mapper descriptor from a list of JSON Schema texts. Only the first text is parsed
 * into a JsonSchema, which the mapper factory turns into one Mapper stored under the key "json"
 * with format application/json. Both factories must be set through the setters before generate is
 * called.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.json.JsonMapperFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchema;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchemaFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Generator based on JSON Schema.
 */
public class JsonSchemaMapperGenerator implements Generator<Mapper> {

    /** Type for JSON Schema. */
    public static final String JSON = "json";
    private JsonSchemaFactory schemaFactory;
    private JsonMapperFactory mapperFactory;

    public void setSchemaFactory(JsonSchemaFactory schemaFactory) {
        this.schemaFactory = schemaFactory;
    }

    public void setMapperFactory(JsonMapperFactory mapperFactory) {
        this.mapperFactory = mapperFactory;
    }

    @Override
    public SchemaDescriptor<Mapper> generate(List<String> schemas) throws ExternalWSConfigurationException {
        // An empty list is rejected because entry 0 is required. Given two schemas, only index 0
        // is parsed, yet both stay in the descriptor's contents.
        if (schemas.size() == 0) {
            throw new ExternalWSConfigurationException("No JSON schema provided to generate descriptor",
                    "pb.external.webservices.server.invalidDescriptor");
        }
        // Create descriptor from the first schema.
        String contents = schemas.get(0);
        try {
            // The schema text is encoded as UTF-8 before the schema factory reads the stream.
            JsonSchema jsonSchema = schemaFactory.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)));
            Mapper mapper = mapperFactory.create(jsonSchema);
            // Collections.singletonMap is immutable, so callers cannot add more mappers to the
            // returned descriptor's map.
            Map<String, Mapper> mappers = Collections.singletonMap(JSON, mapper);
            return new SchemaDescriptor<>(schemas, mappers, "application/json");
        } catch (IOException e) {
            // A read failure becomes a configuration exception that keeps only the I/O message.
            throw new ExternalWSConfigurationException(e.getMessage(), "pb.external.webservices.server.invalid");
        }
    }
}
