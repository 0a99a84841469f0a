package com.pb.spectrum.platform.stages.externalws.mapping.mapper;

import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

import java.util.Collections;
import java.util.List;

/**
 * The mapper of a request without a body: it writes nothing.
 */
public class NullMapperImpl implements Mapper<Object> {

    @Override
    public Object map(DataNode node) {
        return null;
    }

    @Override
    public List<? extends Node> getBuilders() {
        return Collections.emptyList();
    }
}
