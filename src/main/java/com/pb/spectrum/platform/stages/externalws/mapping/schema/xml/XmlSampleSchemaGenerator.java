/*
 * Turns an XML sample into schema texts by running XMLBeans' Inst2Xsd on it and serializing each
 * schema document it returns.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.schema.xml;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.SchemaGenerator;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.xmlbeans.impl.inst2xsd.Inst2Xsd;
import org.apache.xmlbeans.impl.inst2xsd.Inst2XsdOptions;

/**
 * Writes the XSD of an XML sample, one per namespace, with XMLBeans' instance to schema tool.
 */
public class XmlSampleSchemaGenerator implements SchemaGenerator {

    @Override
    public List<String> generateSchema(InputStream sample) throws ExternalWSConfigurationException {
        try {
            Inst2XsdOptions options = new Inst2XsdOptions();
            // Verbose output is turned off so the tool writes no progress text.
            options.setVerbose(false);
            // Values repeated in the sample do not become enumeration restrictions, so the schema
            // accepts any value of the inferred type.
            options.setUseEnumerations(Inst2XsdOptions.ENUMERATION_NEVER);
            // The sample bytes are always decoded as UTF-8, whatever encoding the XML declaration
            // names.
            return Arrays.stream(Inst2Xsd.inst2xsd(new Reader[] { new InputStreamReader(sample, StandardCharsets.UTF_8) }, options))
                    .map(schema -> schema.xmlText())
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Any failure, including malformed XML, becomes a configuration error carrying the
            // exception's message as "contents".
            throw new ExternalWSConfigurationException(e, "pb.external.webservices.server.invalidSampleContents",
                    Collections.singletonMap("contents", e.getMessage()));
        }
    }
}
