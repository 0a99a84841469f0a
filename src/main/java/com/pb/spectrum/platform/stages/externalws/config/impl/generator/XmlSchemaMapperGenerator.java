/*
 * Builds XML mappers from XML Schema texts. Every text is read into one shared
 * XmlSchemaCollection, and then each top-level element of each schema in that collection gets a
 * Mapper from the factory. The mappers are keyed by qualified name and returned with the input
 * texts and the format application/xml.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.w3c.dom.Node;

/** Generator implementation for generating XML mappers based on XML Schema. */
public class XmlSchemaMapperGenerator implements Generator<Mapper<Node>> {

    private XmlMapperFactory mapperFactory;

    public void setMapperFactory(XmlMapperFactory mapperFactory) {
        this.mapperFactory = mapperFactory;
    }

    @Override
    public SchemaDescriptor<Mapper<Node>> generate(List<String> schemas) throws ExternalWSConfigurationException {
        XmlSchemaCollection schemaCol = new XmlSchemaCollection();
        Map<String, Mapper<Node>> mappers = new HashMap<>();
        // All texts go into the same collection before the mapping loop runs. Unlike the JSON
        // generators, an empty list raises no error here.
        schemas.forEach(contents -> schemaCol.read(new StreamSource(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)))));
        for (XmlSchema schema : schemaCol.getXmlSchemas()) {
            for (XmlSchemaElement element : schema.getElements().values()) {
                Mapper<Node> mapper = mapperFactory.create(element);
                // The key is the QName's string form, such as {urn:a}order. An element name
                // repeated across schemas overwrites the earlier mapper.
                mappers.put(element.getQName().toString(), mapper);
            }
        }
        return new SchemaDescriptor<>(schemas, mappers, "application/xml");
    }
}
