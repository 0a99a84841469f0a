/*
 * Turns an XML Schema element or type into a tree of builders that both write and read a document.
 * A complex type becomes an object builder with one child per attribute and element, while a
 * simple type or attribute becomes a simple builder with a Java value type. create(element)
 * resolves references and the type, then the private create picks the kind of builder. addContent
 * walks an extension chain base first, then attributes and particles, calling create for each
 * child element. javaType follows simple-type restrictions down to a built-in type.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.xml;

import com.pb.spectrum.platform.stages.externalws.mapping.FieldMap;
import com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.MapperBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeOrGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaSimpleTypeRestriction;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.utils.XmlSchemaNamed;
import org.w3c.dom.Node;

/**
 * Creates the builders of a schema element or type: complex types with sequence, choice or all,
 * their attributes and the content of the base type they extend; simple types with the Java type
 * of the built-in type they restrict.
 */
public class XmlMapperBuilderFactory {
    /**
     * Keyed by the local name of a built-in XML Schema type; a built-in not listed, such as string
     * or date, maps to String. Short and byte widen to Integer; integer and unsignedInt widen to
     * Long.
     */
    private static final Map<String, Class<?>> JAVA_TYPES = Map.of(
            "boolean", Boolean.class, "int", Integer.class, "short", Integer.class, "byte", Integer.class,
            "long", Long.class, "integer", Long.class, "unsignedInt", Long.class,
            "float", Float.class, "double", Double.class, "decimal", BigDecimal.class);

    public MapperBuilder<Node> create(XmlSchemaElement element) {
        // A reference is followed to its target for name and type, but maxOccurs is still read
        // from the referring element, where the occurrence is declared.
        XmlSchemaElement target = element.isRef() ? element.getRef().getTarget() : element;
        // A top-level element keeps its qualified name; a local one takes its wire name, whose
        // namespace is empty when the element is unqualified.
        QName name = target.isTopLevel() ? target.getQName() : target.getWireName();
        // An inline type wins; otherwise the named type is looked up, and a missing name gives
        // null, which the private create turns into a String simple builder.
        XmlSchemaType type = target.getSchemaType() != null ? target.getSchemaType() : typeOf(target, target.getSchemaTypeName());
        // An empty namespace becomes null, so the element is written and read unqualified; a
        // non-null one also marks the object builder qualified.
        String namespace = name.getNamespaceURI().isEmpty() ? null : name.getNamespaceURI();
        return create(type, namespace, name.getLocalPart(), element.getMaxOccurs());
    }

    public MapperBuilder<Node> create(XmlSchemaType type, String name) {
        // For an RPC part: no namespace, so unqualified, and a maximum of 1, so it never repeats.
        return create(type, null, name, 1);
    }

    /**
     * maxOccurs above 1 makes the builder repeating: 1 gives a single value, 3 gives a list field
     * of rows. Object builders here get no prefix and are not required, so an empty field writes
     * no element.
     */
    private MapperBuilder<Node> create(XmlSchemaType type, String namespace, String name, long maxOccurs) {
        if (type instanceof XmlSchemaComplexType) {
            List<MapperBuilder<Node>> builders = new ArrayList<>();
            addContent((XmlSchemaComplexType) type, builders);
            return new XmlObjectMapperBuilder(null, namespace, name, namespace != null, false, builders, maxOccurs,
                    new FieldMap(name));
        }
        return new XmlSimpleMapperBuilder(namespace, name, false, maxOccurs > 1, javaType(type), new FieldMap(name));
    }

    private void addContent(XmlSchemaComplexType type, List<MapperBuilder<Node>> builders) {
        // For a complex-content extension the base content comes first, recursively up the chain,
        // then the extension's attributes and particle, so builders keep base-before-derived
        // order; the type's own attributes and particle are added in every case.
        if (type.getContentModel() != null && type.getContentModel().getContent() instanceof XmlSchemaComplexContentExtension) {
            XmlSchemaComplexContentExtension extension = (XmlSchemaComplexContentExtension) type.getContentModel().getContent();
            XmlSchemaType base = typeOf(type, extension.getBaseTypeName());
            if (base instanceof XmlSchemaComplexType) {
                addContent((XmlSchemaComplexType) base, builders);
            }
            addAttributes(extension.getAttributes(), builders);
            addParticle(extension.getParticle(), builders);
        }
        addAttributes(type.getAttributes(), builders);
        addParticle(type.getParticle(), builders);
    }

    /**
     * Only plain attributes become builders; attribute group references are skipped. Each
     * attribute builder fills the field named by its local name and never repeats.
     */
    private void addAttributes(List<XmlSchemaAttributeOrGroupRef> attributes, List<MapperBuilder<Node>> builders) {
        for (XmlSchemaAttributeOrGroupRef attributeOrGroup : attributes) {
            if (attributeOrGroup instanceof XmlSchemaAttribute) {
                XmlSchemaAttribute attribute = (XmlSchemaAttribute) attributeOrGroup;
                XmlSchemaAttribute target = attribute.isRef() ? attribute.getRef().getTarget() : attribute;
                QName name = target.getWireName();
                XmlSchemaType type = target.getSchemaType() != null ? target.getSchemaType() : typeOf(target, target.getSchemaTypeName());
                builders.add(new XmlSimpleMapperBuilder(name.getNamespaceURI().isEmpty() ? null : name.getNamespaceURI(),
                        name.getLocalPart(), true, false, javaType(type), new FieldMap(name.getLocalPart())));
            }
        }
    }

    private void addParticle(XmlSchemaParticle particle, List<MapperBuilder<Node>> builders) {
        // Sequence, choice and all are handled alike; any other particle adds nothing. Nested
        // groups are flattened into the same list, so the elements of a choice inside a sequence
        // become siblings of the sequence's own elements.
        List<?> items = Collections.emptyList();
        if (particle instanceof XmlSchemaSequence) {
            items = ((XmlSchemaSequence) particle).getItems();
        } else if (particle instanceof XmlSchemaChoice) {
            items = ((XmlSchemaChoice) particle).getItems();
        } else if (particle instanceof XmlSchemaAll) {
            items = ((XmlSchemaAll) particle).getItems();
        }
        for (Object item : items) {
            if (item instanceof XmlSchemaElement) {
                builders.add(create((XmlSchemaElement) item));
            } else if (item instanceof XmlSchemaParticle) {
                addParticle((XmlSchemaParticle) item, builders);
            }
        }
    }

    private static XmlSchemaType typeOf(XmlSchemaNamed owner, QName typeName) {
        // Looks the type name up two parents above the owner; a null name gives null.
        return typeName == null ? null : owner.getParent().getParent().getTypeByQName(typeName);
    }

    private static Class<?> javaType(XmlSchemaType type) {
        // Follows restriction bases until it reaches a type in the XML Schema namespace: a type
        // restricting another that restricts xs:int ends at int and gives Integer. A list or union
        // simple type, or a chain whose base does not resolve, gives String.
        while (type instanceof XmlSchemaSimpleType && (type.getQName() == null
                || !XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type.getQName().getNamespaceURI()))) {
            if (!(((XmlSchemaSimpleType) type).getContent() instanceof XmlSchemaSimpleTypeRestriction)) {
                return String.class;
            }
            type = typeOf(type, ((XmlSchemaSimpleTypeRestriction) ((XmlSchemaSimpleType) type).getContent()).getBaseTypeName());
        }
        // A null type gives String; otherwise the reached type's local name is looked up, with
        // String as the default.
        return type == null ? String.class : JAVA_TYPES.getOrDefault(type.getQName().getLocalPart(), String.class);
    }
}
