package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml.XmlMapperBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.DataNodeBuilderFactory;

import java.util.Collections;
import java.util.List;

import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.w3c.dom.Node;

/**
 * The XML builders read as well as write, so the builders of a schema element serve parsers too.
 */
public class XmlDataNodeBuilderFactoryImpl implements DataNodeBuilderFactory<XmlDataNodeBuilder<DataNode, Node>, XmlSchemaElement> {
    private final XmlMapperBuilderFactory builderFactory = new XmlMapperBuilderFactory();

    @Override
    public List<XmlDataNodeBuilder<DataNode, Node>> create(XmlSchemaElement element) {
        return Collections.singletonList((XmlDataNodeBuilder<DataNode, Node>) builderFactory.create(element));
    }

    /**
     * The builders of an RPC part: an unqualified element named after the part, of the part's type.
     */
    public List<XmlDataNodeBuilder<DataNode, Node>> create(XmlSchemaType type, String partName) {
        return Collections.singletonList((XmlDataNodeBuilder<DataNode, Node>) builderFactory.create(type, partName));
    }
}
