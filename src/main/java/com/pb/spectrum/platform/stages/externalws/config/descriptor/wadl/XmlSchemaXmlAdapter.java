/*
 * Converts each inline schema element from the WADL grammars into a parsed XmlSchema for JAXB;
 * marshalling throws.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.w3c.dom.Element;

public class XmlSchemaXmlAdapter extends XmlAdapter<Object, XmlSchema> {

    @Override
    public XmlSchema unmarshal(Object v) throws Exception {
        // Creating a new collection on each call reads every schema element into its own
        // collection.
        XmlSchemaCollection collection = new XmlSchemaCollection();
        return collection.read((Element) v);
    }

    @Override
    public Object marshal(XmlSchema v) throws Exception {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
