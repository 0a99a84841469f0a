/*
 * Binds a JSON Schema text to JsonSchema, keeping only type, properties and items; other keywords
 * are ignored.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.schema.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class JsonSchemaFactory {
    private final ObjectMapper objectMapper = new ObjectMapper();

    public JsonSchema create(InputStream contents) throws IOException {
        // Malformed JSON surfaces as an IOException to the caller.
        return objectMapper.readValue(contents, JsonSchema.class);
    }
}
