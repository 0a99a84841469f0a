/*
 * Builds one data node from a parsed JSON body and stores each top builder's result under that
 * builder's field name.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.util.List;

/**
 * Reads a JSON body: a top-level array gives a row per item.
 */
public class JsonDataNodeParser implements DataNodeParser<JsonNode> {
    private List<JsonNodeBuilder> builders;

    private JsonDataNodeParser() {
    }

    public JsonDataNodeParser(List<JsonNodeBuilder> builders) {
        this.builders = builders;
    }

    @Override
    public DataNode parse(JsonNode input) {
        DataNode node = new DataNode();
        // Each builder gets the whole input, not one property of it. A top object builder
        // therefore reads the document itself: an array of three objects gives its field a list of
        // three rows, and a lone object gives a list of one.
        builders.forEach(builder -> node.put(builder.getFieldMap().getName(), builder.fromJson(input)));
        return node;
    }

    @Override
    public List<JsonNodeBuilder> getBuilders() {
        return builders;
    }
}
