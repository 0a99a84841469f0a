/*
 * Converts one field between its data-node form and Jackson trees, and recurses through child
 * builders for object properties. A non-null type marks a simple value, which is converted on read
 * from the node's text. A null type marks an object whose data is a list of rows, each row a
 * DataNode filled by the child builders. The repeating flag decides whether that list is written
 * as a JSON array or as its first element alone. On read, a single value or object is accepted
 * where an array is expected.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A JSON property, named by its field: a simple value, an object, or an array of either. It
 * writes its field's data as JSON and reads JSON back into it.
 */
public class JsonNodeBuilder implements MapperBuilder<ObjectNode> {
    /**
     * One shared mapper, used only to turn Java values into trees.
     */
    private static final ObjectMapper VALUES = new ObjectMapper();

    private Class<?> type;
    private boolean repeating;
    private List<JsonNodeBuilder> builders;
    private FieldMap fieldMap;

    private JsonNodeBuilder() {
    }

    public JsonNodeBuilder(Class<?> type, boolean repeating, List<JsonNodeBuilder> builders, FieldMap fieldMap) {
        this.type = type;
        this.repeating = repeating;
        this.builders = builders;
        this.fieldMap = fieldMap;
    }

    @Override
    public void write(ObjectNode parent, DataNode node) {
        Object value = node.get(fieldMap.getName());
        if (value != null) {
            parent.set(fieldMap.getName(), toJson(value));
        }
    }

    @SuppressWarnings("unchecked")
    public JsonNode toJson(Object value) {
        // A non-repeating simple value is converted directly, e.g. the Integer 5 becomes the JSON
        // number 5.
        if (type != null && !repeating) {
            return VALUES.valueToTree(value);
        }
        ArrayNode array = VALUES.createArrayNode();
        // Every other case expects a list of row maps. For an object builder the rows must be
        // DataNode instances, because the child builders' write takes one.
        for (Map<String, Object> row : (List<Map<String, Object>>) value) {
            if (type != null) {
                array.add(VALUES.<JsonNode>valueToTree(row.get(fieldMap.getName())));
            } else {
                ObjectNode object = array.addObject();
                builders.forEach(builder -> builder.write(object, (DataNode) row));
            }
        }
        // Example: a non-repeating object field holding [{a=1}] becomes {"a":1}. Holding an empty
        // list it becomes JSON null, which write still sets as the property.
        return repeating ? array : array.isEmpty() ? NullNode.instance : array.get(0);
    }

    public Object fromJson(JsonNode json) {
        if (type != null && !repeating) {
            // asText gives the text form of any scalar, so "12" and 12 both reach DataNode.convert
            // as the text 12.
            return DataNode.convert(json.asText(), type);
        }
        List<DataNode> rows = new ArrayList<>();
        // A lone object or value is read as a one-item list, so a non-repeating object still
        // yields a list of one row.
        for (JsonNode item : json.isArray() ? json : Collections.singletonList(json)) {
            DataNode row = new DataNode();
            if (type != null) {
                // A simple repeating item keeps its value under this field's own name, which is
                // where toJson looks for it.
                row.put(fieldMap.getName(), DataNode.convert(item.asText(), type));
            }
            for (JsonNodeBuilder builder : builders) {
                JsonNode value = item.get(builder.fieldMap.getName());
                // Missing properties and JSON null properties are left out of the row rather than
                // stored as null.
                if (value != null && !value.isNull()) {
                    row.put(builder.fieldMap.getName(), builder.fromJson(value));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public FieldMap getFieldMap() {
        return fieldMap;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    @Override
    public List<JsonNodeBuilder> getBuilders() {
        return builders;
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
