package com.pb.spectrum.platform.stages.externalws.mapping.node.impl;

import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

import java.util.Collections;
import java.util.List;

/**
 * The parser of a response whose body is not read: it reads no data.
 */
public class NullDataNodeParser implements DataNodeParser<Object> {

    @Override
    public DataNode parse(Object input) {
        return new DataNode();
    }

    @Override
    public List<? extends Node> getBuilders() {
        return Collections.emptyList();
    }
}
