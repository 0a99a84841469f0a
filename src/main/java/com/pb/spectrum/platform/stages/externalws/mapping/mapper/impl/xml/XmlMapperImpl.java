/*
 * Maps a data node to XML by letting each builder append its top elements to a fresh document
 * fragment, so several builders, such as RPC parts, yield sibling elements.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Writes the top elements of its builders into a document fragment.
 */
public class XmlMapperImpl implements Mapper<Node> {
    private List<MapperBuilder<Node>> builders;

    /**
     * Lets Jackson create the object; builders is then set through the field, which the
     * interface's annotations make visible.
     */
    private XmlMapperImpl() {
    }

    public XmlMapperImpl(List builders) {
        this.builders = builders;
    }

    @Override
    public Node map(DataNode node) {
        try {
            // A new namespace-aware document on each call keeps results apart; builders create
            // elements through the fragment's owner document.
            Document document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
            DocumentFragment fragment = document.createDocumentFragment();
            builders.forEach(builder -> builder.write(fragment, node));
            return fragment;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<MapperBuilder<Node>> getBuilders() {
        return builders;
    }
}
