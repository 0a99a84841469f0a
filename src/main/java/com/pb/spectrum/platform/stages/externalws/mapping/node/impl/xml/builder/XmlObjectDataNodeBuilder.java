/*
 * Reads one complex element into its field as a list of rows. elements() picks the matching direct
 * children of the input, and each match becomes a DataNode that the child builders fill from that
 * element, recursing down the schema.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder;

import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A complex element: each occurrence is a row of its list field, read by its child builders.
 */
public class XmlObjectDataNodeBuilder implements XmlDataNodeBuilder<DataNode, Node> {
    /** Null for an unqualified element. */
    private String namespace;
    private String name;
    /**
     * read ignores this flag and collects every matching occurrence.
     */
    private boolean repeating;
    private List<XmlDataNodeBuilder<DataNode, Node>> builders;
    private FieldMap fieldMap;

    protected XmlObjectDataNodeBuilder() {
    }

    public XmlObjectDataNodeBuilder(String namespace, String name, boolean repeating, List builders, FieldMap fieldMap) {
        this.namespace = namespace;
        this.name = name;
        this.repeating = repeating;
        this.builders = builders;
        this.fieldMap = fieldMap;
    }

    @Override
    public void read(DataNode parent, Node input) {
        List<DataNode> rows = new ArrayList<>();
        for (Element element : elements(input, namespace, name)) {
            DataNode row = new DataNode();
            builders.forEach(builder -> builder.read(row, element));
            rows.add(row);
        }
        // The field is set even when nothing matches, to an empty list, so the output mapper then
        // makes no rows from it.
        parent.put(fieldMap.getName(), rows);
    }

    /**
     * The child elements of a node with the given namespace (null for none) and local name.
     */
    public static List<Element> elements(Node parent, String namespace, String name) {
        List<Element> elements = new ArrayList<>();
        // Only direct children are scanned, in document order; text, comments and deeper
        // descendants are skipped.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // getLocalName is null for nodes built without namespace awareness, so such elements
            // never match. A null namespace matches only elements in no namespace, e.g. <name> but
            // not <ns:name>.
            if (child instanceof Element && name.equals(child.getLocalName())
                    && Objects.equals(namespace, child.getNamespaceURI())) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public FieldMap getFieldMap() {
        return fieldMap;
    }

    @Override
    public boolean isRepeating() {
        return repeating;
    }

    @Override
    public List<XmlDataNodeBuilder<DataNode, Node>> getBuilders() {
        return builders;
    }

    @Override
    public Class<?> getType() {
        // A null type marks a complex builder. RowMappingFactory's InputParser gives such builders
        // a copy of the whole row instead of one value.
        return null;
    }
}
