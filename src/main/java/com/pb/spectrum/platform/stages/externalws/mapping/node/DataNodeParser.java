package com.pb.spectrum.platform.stages.externalws.mapping.node;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeException;

import java.io.Serializable;
import java.util.List;

/**
 * Reads an input into a data node whose fields are those of its top builders; each holds the list
 * of their occurrences.
 *
 * @param <T> what it reads
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public interface DataNodeParser<T> extends Serializable {

    DataNode parse(T input) throws ExternalWSRuntimeException;

    List<? extends Node> getBuilders();
}
