package com.pb.spectrum.platform.stages.externalws.mapping.schema;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;

import java.io.InputStream;
import java.util.List;

/**
 * Writes the schema texts that describe a sample document.
 */
public interface SchemaGenerator {
    List<String> generateSchema(InputStream sample) throws ExternalWSConfigurationException;
}
