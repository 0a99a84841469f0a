/*
 * JAXB model of a WADL grammars element: doc children plus inline XML Schema schema elements. The
 * schema elements are parsed into XmlSchema objects, which the descriptor factory uses to resolve
 * element references.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.ws.commons.schema.XmlSchema;

@XmlType
public class Grammars {
    private List<Doc> docs = new ArrayList<>();
    private List<XmlSchema> schemas;

    @XmlElement(name = "doc")
    public List<Doc> getDocs() {
        return docs;
    }

    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    /**
     * Each raw schema element reaches the adapter as a DOM Element, since the adapter's value type
     * is Object.
     */
    @XmlJavaTypeAdapter(XmlSchemaXmlAdapter.class)
    @XmlElement(name = "schema", namespace = "http://www.w3.org/2001/XMLSchema")
    public List<XmlSchema> getSchemas() {
        return schemas;
    }

    public void setSchemas(List<XmlSchema> schemas) {
        this.schemas = schemas;
    }
}
