/*
 * Resolves prefixed names in WADL attributes into QNames during JAXB unmarshalling, taking the
 * namespace from the matching xmlns attribute on the root element of the document given at
 * construction; marshalling throws.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;

public class QNameXmlAdapter extends XmlAdapter<String, QName> {
    public static final String XMLNS = "xmlns:";
    private Document document;

    public QNameXmlAdapter(Document document) {
        this.document = document;
    }

    @Override
    public QName unmarshal(String v) throws Exception {
        // Exactly one colon is required: "xsd:int" yields prefix xsd and local part int, while
        // "int" or "a:b:c" is rejected.
        String[] parts = v.split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Invalid QName string: " + v);
        }
        String namespaceURI = document.getDocumentElement().getAttribute(XMLNS + parts[0]);
        if (namespaceURI == null) {
            throw new IllegalArgumentException("Unable to find namespace for prefix: " + parts[0]);
        }
        return new QName(namespaceURI, parts[1]);

    }

    @Override
    public String marshal(QName v) throws Exception {
        throw new UnsupportedOperationException("Not supported");
    }
}
