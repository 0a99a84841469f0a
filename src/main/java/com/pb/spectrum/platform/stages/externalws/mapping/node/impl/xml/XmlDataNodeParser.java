/*
 * Fills one data node from a DOM node by letting every top builder read the input into that shared
 * node. The runtime passes a parsed document for REST calls and the response's Body element for
 * SOAP.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlDataNodeBuilder;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads the top elements among the children of an XML node, a document or a SOAP body.
 */
public class XmlDataNodeParser implements DataNodeParser<Node> {
    private List<XmlDataNodeBuilder<DataNode, Node>> builders;

    private XmlDataNodeParser() {
    }

    /**
     * The raw list is stored unchecked, so every element must be an XmlDataNodeBuilder over
     * DataNode and Node or parse fails when it reaches that element.
     */
    public XmlDataNodeParser(List builders) {
        this.builders = builders;
    }

    @Override
    public DataNode parse(Node input) {
        DataNode node = new DataNode();
        builders.forEach(builder -> builder.read(node, input));
        return node;
    }

    @Override
    public List<XmlDataNodeBuilder<DataNode, Node>> getBuilders() {
        return builders;
    }
}
