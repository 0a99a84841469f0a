/*
 * Builds a JSON body by handing the data node's field for the first builder to that builder's
 * toJson.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json.JsonNodeBuilder;

import java.util.List;

/**
 * Writes a JSON body from the field of its top builder.
 */
public class JsonMapperImpl implements Mapper<JsonNode> {
    private List<JsonNodeBuilder> builders;

    private JsonMapperImpl() {
    }

    public JsonMapperImpl(List builders) {
        this.builders = builders;
    }

    @Override
    public JsonNode map(DataNode node) {
        // Only the first builder is used; the factory gives exactly one, the root, so a node
        // {root: rows} yields toJson(rows).
        JsonNodeBuilder builder = builders.get(0);
        return builder.toJson(node.get(builder.getFieldMap().getName()));
    }

    @Override
    public List<JsonNodeBuilder> getBuilders() {
        return builders;
    }
}
