/*
 * Builds the pieces needed to configure a web service invoker: a descriptor parsed from raw
 * service contents, a stage interface assembled from a definition's request, header and response
 * mappings, and mappers or parsers derived from schemas. The sample-based methods first turn a
 * JSON or XML sample into schema text and then delegate to the schema-based methods. Each result
 * comes from an injected factory or generator, and all collaborators arrive through setters.
 * Descriptor and runtime failures are rewrapped as configuration exceptions, with a message key in
 * the descriptor case.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.metadata.StageInterface;
import com.pb.spectrum.platform.stages.externalws.api.SoapWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.api.runtime.ExternalWSRuntimeException;
import com.pb.spectrum.platform.stages.externalws.api.runtime.InputParserFactory;
import com.pb.spectrum.platform.stages.externalws.api.runtime.OutputMapperFactory;
import com.pb.spectrum.platform.stages.externalws.api.runtime.StageInterfaceFactory;
import com.pb.spectrum.platform.stages.externalws.config.ExternalWSMetadataConfigurationManager;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Descriptor;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.InvalidDescriptorException;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.WebServiceDescriptorFactory;
import com.pb.spectrum.platform.stages.externalws.config.impl.generator.MapperGenerator;
import com.pb.spectrum.platform.stages.externalws.config.impl.generator.ParserGenerator;
import com.pb.spectrum.platform.stages.externalws.config.impl.generator.SchemaDescriptor;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.SchemaGenerator;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Given a web service contents, or schema contents, create data providers, etc..
 */
public class ExternalWSMetadataConfigurationManagerImpl implements ExternalWSMetadataConfigurationManager {
    private static final Logger logger = LoggerFactory.getLogger(ExternalWSMetadataConfigurationManagerImpl.class);

    /**
     * MESSAGE and CONTENTS are the parameter-map keys placed in thrown configuration exceptions.
     */
    public static final String MESSAGE = "message";
    public static final String CONTENTS = "contents";
    public static final String JSON = "json";

    private WebServiceDescriptorFactory descriptorFactory;
    private InputParserFactory inputParserFactory;
    private OutputMapperFactory outputMapperFactory;
    private StageInterfaceFactory stageInterfaceFactory;

    private MapperGenerator mapperGenerator;
    private ParserGenerator parserGenerator;
    /**
     * createSchema chooses between these two generators by the first character of the sample.
     */
    private SchemaGenerator jsonSchemaGenerator;
    private SchemaGenerator xmlSchemaGenerator;

    public void setDescriptorFactory(WebServiceDescriptorFactory descriptorFactory) {
        this.descriptorFactory = descriptorFactory;
    }

    public void setStageInterfaceFactory(StageInterfaceFactory stageInterfaceFactory) {
        this.stageInterfaceFactory = stageInterfaceFactory;
    }

    public void setInputParserFactory(InputParserFactory inputParserFactory) {
        this.inputParserFactory = inputParserFactory;
    }

    public void setOutputMapperFactory(OutputMapperFactory outputMapperFactory) {
        this.outputMapperFactory = outputMapperFactory;
    }

    public void setMapperGenerator(MapperGenerator mapperGenerator) {
        this.mapperGenerator = mapperGenerator;
    }

    public void setParserGenerator(ParserGenerator parserGenerator) {
        this.parserGenerator = parserGenerator;
    }

    public void setJsonSchemaGenerator(SchemaGenerator jsonSchemaGenerator) {
        this.jsonSchemaGenerator = jsonSchemaGenerator;
    }

    public void setXmlSchemaGenerator(SchemaGenerator xmlSchemaGenerator) {
        this.xmlSchemaGenerator = xmlSchemaGenerator;
    }

    @Override
    public Descriptor generateDescriptor(String contents) throws ExternalWSConfigurationException {
        try {
            // Descriptor parse failures are wrapped with the invalid-descriptor key and the
            // cause's message as parameter.
            return descriptorFactory.load(contents);
        } catch (InvalidDescriptorException e) {
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.invalidDescriptor", Collections.singletonMap(MESSAGE, e.getMessage()));
        }

    }

    @Override
    public StageInterface generateStageInterface(WebServiceInvokerDefinition definition) throws ExternalWSConfigurationException {
        try {
            // The request parser is always first; SOAP definitions add their headers parser
            // second, so the list holds one parser for other definitions and two for SOAP.
            List<DataNodeParser<DataMap>> inputParsers = new ArrayList<>();
            inputParsers.add(inputParserFactory.create(definition.getRequestMapper()));

            if (definition instanceof SoapWebServiceInvokerDefinition) {
                inputParsers.add(inputParserFactory.create(((SoapWebServiceInvokerDefinition) definition).getHeadersMapper()));
            }

            // With no response parser the mapper stays null, and null is what the stage interface
            // factory receives.
            Mapper<List<DataMap>> outputMapper = null;

            if(definition.getResponseParser() != null) {
                outputMapper = outputMapperFactory.create(definition.getResponseParser());
            }

            return stageInterfaceFactory.create(definition, inputParsers, outputMapper);
        } catch (ExternalWSRuntimeException e) {
            // Runtime factory failures are wrapped with only the cause, without a message key or
            // parameters.
            throw new ExternalWSConfigurationException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SchemaDescriptor<Mapper> generateMappersFromSchema(List<String> schemas) throws ExternalWSConfigurationException {
        // Logs the full schema texts at debug level before handing them unchanged to the mapper
        // generator.
        logger.debug("schema contents: {}", schemas);
        return mapperGenerator.generate(schemas);
    }

    @Override
    @SuppressWarnings("unchecked")
    public SchemaDescriptor<DataNodeParser> generateParsersFromSchema(List<String> schemas) throws ExternalWSConfigurationException {
        logger.debug("schema contents: {}", schemas);
        return parserGenerator.generate(schemas);
    }

    @Override
    public SchemaDescriptor<Mapper> generateMappersFromSample(String contents) throws ExternalWSConfigurationException {
        // Goes through generateMappersFromSchema, so the derived schema also gets debug-logged
        // there.
        List<String> schemaContents = createSchema(contents);
        return generateMappersFromSchema(schemaContents);
    }

    @Override
    public SchemaDescriptor<DataNodeParser> generateParsersFromSample(String contents) throws ExternalWSConfigurationException {
        List<String> schemaContents = createSchema(contents);
        return generateParsersFromSchema(schemaContents);
    }

    private List<String> createSchema(String contents) throws ExternalWSConfigurationException {
        // Only the first character is checked, with no trimming: "{" or "[" selects JSON, "<"
        // selects XML, and input with leading whitespace or an empty string is rejected; a null
        // sample throws NullPointerException here. The text is encoded as UTF-8 for the
        // generators.
        if (contents.startsWith("{") || contents.startsWith("[")) {
            return jsonSchemaGenerator.generateSchema(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)));
        } else if (contents.startsWith("<")) {
            return xmlSchemaGenerator.generateSchema(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)));
        } else {
            // The whole sample is copied into both the exception message and its parameters, so
            // large samples produce large exceptions.
            throw new ExternalWSConfigurationException(
                    "Invalid contents: " + contents,
                    "pb.external.webservices.server.invalidSampleContents",
                    Collections.singletonMap(CONTENTS, contents));
        }
    }
}
