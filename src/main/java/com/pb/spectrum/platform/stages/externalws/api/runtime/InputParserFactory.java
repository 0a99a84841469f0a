package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

/**
 * Reads input rows into the data nodes that a request mapper writes.
 */
public interface InputParserFactory {
    DataNodeParser<DataMap> create(Mapper mapper) throws ExternalWSRuntimeException;
}
