package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;

import java.util.List;

/**
 * Generator interface intended to generate schema descriptors from provided desriptors or samples.
 * <p>
 * For the generator example refer to {@link JsonSchemaParserGenerator}
 *
 * @param <T> - class of the descriptor generated from the sample/schema
 */
public interface Generator<T> {
    /**
     * Generates the schema descriptor consisting of all available samples or schemas and a list of models used
     * for provided samples/schemas processing. Example would be the list of parsers or mappers.
     *
     * @param schemas - list of all schemas or samples that relate to each other
     * @return - schema descriptor
     * @throws ExternalWSConfigurationException this exception may be thrown if error occurs during the descriptor
     *                                          generation
     */
    SchemaDescriptor<T> generate(List<String> schemas) throws ExternalWSConfigurationException;

    /**
     * {@link Generator} must understands/provide descriptor type to pick proper generator to process the descriptor.
     */
    enum Type {
        /**
         * Chosen when every schema or sample starts with "{" or "[".
         */
        JSON,
        /**
         * Chosen when every schema or sample starts with "<". These constants are the keys of the
         * generator map in AbstractGenerator.
         */
        XML
    }
}
