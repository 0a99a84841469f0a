package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json;

import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchema;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Creates the builder of a JSON body from its JSON Schema: an array repeats its items, an object
 * has a builder per property.
 */
public class JsonDataNodeBuilderFactory implements DataNodeBuilderFactory<Node, JsonSchema> {
    /** The field of the body itself, whose rows are the rows of the stage. */
    public static final String ROOT = "root";

    private static final Map<String, Class<?>> JAVA_TYPES = Map.of(
            "integer", Long.class, "number", Double.class, "boolean", Boolean.class);

    @Override
    public List<Node> create(JsonSchema schema) {
        return Collections.singletonList(create(schema, ROOT));
    }

    private JsonNodeBuilder create(JsonSchema schema, String name) {
        boolean repeating = "array".equals(schema.getType());
        JsonSchema item = repeating && schema.getItems() != null ? schema.getItems() : schema;
        if ("object".equals(item.getType()) || !item.getProperties().isEmpty()) {
            List<JsonNodeBuilder> builders = item.getProperties().entrySet().stream()
                    .map(property -> create(property.getValue(), property.getKey()))
                    .collect(Collectors.toList());
            return new JsonNodeBuilder(null, repeating, builders, new FieldMap(name));
        }
        return new JsonNodeBuilder(JAVA_TYPES.getOrDefault(item.getType(), String.class), repeating,
                Collections.emptyList(), new FieldMap(name));
    }
}
