package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl;

import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

/**
 * Writes the field of a data node that it maps into its parent in the output.
 *
 * @param <T> the parent in the output
 */
public interface MapperBuilder<T> extends Node {
    void write(T parent, DataNode node);
}
