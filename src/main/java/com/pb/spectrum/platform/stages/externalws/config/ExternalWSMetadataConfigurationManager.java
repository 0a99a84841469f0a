/*
 * Generates the metadata that a definition is built from: a Descriptor from service-description
 * text, the StageInterface of a finished definition, and either mappers, which write request
 * bodies, or parsers, which read responses. The mappers and parsers are worked out from schemas or
 * from a sample document.
 */
package com.pb.spectrum.platform.stages.externalws.config;

import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.impl.generator.SchemaDescriptor;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.util.List;

public interface ExternalWSMetadataConfigurationManager {

    Descriptor generateDescriptor(String contents) throws ExternalWSConfigurationException;

    StageInterface generateStageInterface(WebServiceInvokerDefinition definition) throws ExternalWSConfigurationException;

    /**
     * Each list entry is the text of one schema.
     */
    SchemaDescriptor<Mapper> generateMappersFromSchema(List<String> schemas) throws ExternalWSConfigurationException;

    SchemaDescriptor<DataNodeParser> generateParsersFromSchema(List<String> schemas) throws ExternalWSConfigurationException;

    /**
     * Takes the text of one sample document in place of schemas.
     */
    SchemaDescriptor<Mapper> generateMappersFromSample(String contents) throws ExternalWSConfigurationException;

    SchemaDescriptor<DataNodeParser> generateParsersFromSample(String contents) throws ExternalWSConfigurationException;
}
