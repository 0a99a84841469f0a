/*
 * Writes and reads one simple value. write turns a field of a data node into an attribute or into
 * one element per value, and read parses the attribute or elements back, converted to the
 * builder's Java type. A repeating element uses a list of single-field rows in both directions,
 * matching the row-per-occurrence layout of complex nodes.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlDataNodeBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlObjectDataNodeBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A simple element or an attribute: its text is the value of its field. A repeating element's
 * field is a list of rows, each holding one value under the same field name.
 */
public class XmlSimpleMapperBuilder implements MapperBuilder<Node>, XmlDataNodeBuilder<DataNode, Node> {
    /** Null for an unqualified element or attribute. */
    private String namespace;
    private String name;
    private boolean attribute;
    private boolean repeating;
    private Class<?> type;
    private FieldMap fieldMap;

    private XmlSimpleMapperBuilder() {
    }

    public XmlSimpleMapperBuilder(String namespace, String name, boolean attribute, boolean repeating, Class<?> type,
                                  FieldMap fieldMap) {
        this.namespace = namespace;
        this.name = name;
        this.attribute = attribute;
        this.repeating = repeating;
        this.type = type;
        this.fieldMap = fieldMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(Node parent, DataNode node) {
        // A missing field writes nothing, neither an empty element nor an attribute.
        Object value = node.get(fieldMap.getName());
        if (value == null) {
            return;
        }
        // An attribute takes the value's string form and is written once; a null namespace sets it
        // unqualified.
        if (attribute) {
            ((Element) parent).setAttributeNS(namespace, name, value.toString());
            return;
        }
        // A list field is read as rows, each giving its value under this same field name: rows {x:
        // 1} and {x: 2} for field x write two x elements with texts 1 and 2. A single value writes
        // one element.
        List<?> values = value instanceof List
                ? ((List<Map<String, Object>>) value).stream().map(row -> row.get(fieldMap.getName())).collect(Collectors.toList())
                : Collections.singletonList(value);
        for (Object each : values) {
            Element element = parent.getOwnerDocument().createElementNS(namespace, name);
            element.setTextContent(String.valueOf(each));
            parent.appendChild(element);
        }
    }

    @Override
    public void read(DataNode parent, Node input) {
        if (attribute) {
            // An absent attribute leaves the field unset rather than putting null.
            Attr attr = ((Element) input).getAttributeNodeNS(namespace, name);
            if (attr != null) {
                parent.put(fieldMap.getName(), DataNode.convert(attr.getValue(), type));
            }
            return;
        }
        // Child elements are matched by namespace and local name through the parent builder's
        // helper.
        List<Element> elements = XmlObjectDataNodeBuilder.elements(input, namespace, name);
        // A repeating element always puts a list, empty when nothing matches, so a writer later
        // sees an empty list instead of a missing field.
        if (repeating) {
            parent.put(fieldMap.getName(), elements.stream().map(element -> {
                DataNode row = new DataNode();
                row.put(fieldMap.getName(), DataNode.convert(element.getTextContent(), type));
                return row;
            }).collect(Collectors.toList()));
        } else if (!elements.isEmpty()) {
            parent.put(fieldMap.getName(), DataNode.convert(elements.get(0).getTextContent(), type));
        }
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
    public List<MapperBuilder<Node>> getBuilders() {
        return Collections.emptyList();
    }

    @Override
    public Class<?> getType() {
        return type;
    }
}
