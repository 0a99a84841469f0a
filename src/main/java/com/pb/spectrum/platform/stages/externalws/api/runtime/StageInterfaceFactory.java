/*
 * Builds the stage interface for a definition from input parsers and an output mapper. Their types
 * match what InputParserFactory and OutputMapperFactory create, and any failure surfaces as
 * ExternalWSRuntimeException.
 */
package com.pb.spectrum.platform.stages.externalws.api.runtime;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.util.List;

public interface StageInterfaceFactory {
    StageInterface create(WebServiceInvokerDefinition definition, List<DataNodeParser<DataMap>> inputParsers,
                          Mapper<List<DataMap>> outputMapper) throws ExternalWSRuntimeException;
}
