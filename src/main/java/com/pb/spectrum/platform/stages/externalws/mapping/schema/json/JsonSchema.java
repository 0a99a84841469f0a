package com.pb.spectrum.platform.stages.externalws.mapping.schema.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Map;

/**
 * What the mapping reads of a JSON Schema: the type, an object's properties, an array's items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonSchema {
    private String type;
    private Map<String, JsonSchema> properties = Collections.emptyMap();
    private JsonSchema items;

    public String getType() {
        return type;
    }

    public Map<String, JsonSchema> getProperties() {
        return properties;
    }

    public JsonSchema getItems() {
        return items;
    }
}
