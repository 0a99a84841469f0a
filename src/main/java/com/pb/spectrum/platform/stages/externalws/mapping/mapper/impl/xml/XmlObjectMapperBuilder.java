/*
 * Writes a complex element once per row of its list field and hands the element's content to its
 * child builders; reading comes from the parent class.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNode;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.xml.builder.XmlObjectDataNodeBuilder;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A complex element: written once per row of its list field (once only if it does not repeat),
 * its content by its child builders. A required element is written even without a row.
 */
public class XmlObjectMapperBuilder extends XmlObjectDataNodeBuilder implements MapperBuilder<Node> {
    private String prefix;
    private boolean required;

    private XmlObjectMapperBuilder() {
    }

    public XmlObjectMapperBuilder(String prefix, String namespace, String name, boolean qualified, boolean required,
                                  List builders, Long maxOccurs, FieldMap fieldMap) {
        // An unqualified element passes a null namespace and is created without one; only
        // maxOccurs above 1 repeats, and a null maxOccurs counts as single.
        super(qualified ? namespace : null, name, maxOccurs != null && maxOccurs > 1, builders, fieldMap);
        this.prefix = prefix;
        this.required = required;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(Node parent, DataNode node) {
        List<DataNode> rows = (List<DataNode>) node.get(getFieldMap().getName());
        // A required element with a missing or empty field is written once from one blank row,
        // giving a bare element.
        if ((rows == null || rows.isEmpty()) && required) {
            rows = Collections.singletonList(new DataNode());
        }
        // A missing optional field writes nothing; an empty list also writes nothing, through the
        // empty loop below.
        if (rows == null) {
            return;
        }
        // A non-repeating element takes at most the first row: three rows give one element.
        for (DataNode row : isRepeating() ? rows : rows.subList(0, Math.min(1, rows.size()))) {
            Element element = parent.getOwnerDocument().createElementNS(getNamespace(),
                    prefix == null ? getName() : prefix + ":" + getName());
            getBuilders().forEach(builder -> ((MapperBuilder<Node>) builder).write(element, row));
            // Appended after its children are written, so the content order follows the order of
            // the builders.
            parent.appendChild(element);
        }
    }
}
