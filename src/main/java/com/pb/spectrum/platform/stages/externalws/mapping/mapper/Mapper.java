package com.pb.spectrum.platform.stages.externalws.mapping.mapper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeException;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.Node;

import java.io.Serializable;
import java.util.List;

/**
 * Writes a data node, whose fields are those of its top builders, into an output.
 *
 * @param <T> what it writes
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public interface Mapper<T> extends Serializable {

    T map(DataNode node) throws ExternalWSRuntimeException;

    List<? extends Node> getBuilders();
}
