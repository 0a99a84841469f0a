package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.util.List;

/**
 * Maps the data nodes that a response parser reads into output rows.
 */
public interface OutputMapperFactory {
    Mapper<List<DataMap>> create(DataNodeParser parser) throws ExternalWSRuntimeException;
}
