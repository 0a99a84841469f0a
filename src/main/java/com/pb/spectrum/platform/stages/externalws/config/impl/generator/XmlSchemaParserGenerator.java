/*
 * Builds XML parsers from XML Schema texts. All texts are read into one XmlSchemaCollection. Each
 * top-level element of every collected schema then gets its own XmlDataNodeParser, built from the
 * builder list the factory returns for that element. Parsers are keyed by the element's qualified
 * name and returned with the input texts and the format application/xml.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.XmlDataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlDataNodeBuilder;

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

/**
 * This implementation generates parsers for XML based on XML Schema.
 */
public class XmlSchemaParserGenerator implements Generator<DataNodeParser> {

    private DataNodeBuilderFactory dataNodeBuilderFactory;

    public void setDataNodeBuilderFactory(DataNodeBuilderFactory dataNodeBuilderFactory) {
        this.dataNodeBuilderFactory = dataNodeBuilderFactory;
    }

    @Override
    public SchemaDescriptor<DataNodeParser> generate(List<String> schemas) throws ExternalWSConfigurationException {
        XmlSchemaCollection schemaCol = new XmlSchemaCollection();
        Map<String, DataNodeParser> parsers = new HashMap<>();
        // Every text is parsed as UTF-8 bytes into the shared collection before any parser is
        // built. An empty list is not rejected here.
        schemas.forEach(contents -> schemaCol.read(new StreamSource(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)))));
        for (XmlSchema schema : schemaCol.getXmlSchemas()) {
            for (XmlSchemaElement element : schema.getElements().values()) {
                List<XmlDataNodeBuilder<DataNode, Node>> builders = dataNodeBuilderFactory.create(element);
                DataNodeParser dataNodeParser = new XmlDataNodeParser(builders);
                // Keys use the QName string form {namespace}local, so when two schemas declare the
                // same qualified element, only the parser added last is kept.
                parsers.put(element.getQName().toString(), dataNodeParser);
            }
        }
        return new SchemaDescriptor<>(schemas, parsers, "application/xml");
    }
}
