/*
 * load parses the text into a namespace-aware DOM, then hands it to the WSDL or WADL factory
 * according to the root element's namespace and local name. Both factories come from setters and
 * must be set before load is called, or the branch that needs one throws NullPointerException.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Hands a service description to the factory that reads its kind: WSDL 1.1 or WADL.
 */
public class WebServiceDescriptorFactory {
    public static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    public static final String WADL_NAMESPACE = "http://wadl.dev.java.net/2009/02";

    private DescriptorFactory wsdlDescriptorFactory;
    private DescriptorFactory wadlDescriptorFactory;

    public void setWsdlDescriptorFactory(DescriptorFactory wsdlDescriptorFactory) {
        this.wsdlDescriptorFactory = wsdlDescriptorFactory;
    }

    public void setWadlDescriptorFactory(DescriptorFactory wadlDescriptorFactory) {
        this.wadlDescriptorFactory = wadlDescriptorFactory;
    }

    public Descriptor load(String contents) throws InvalidDescriptorException {
        Document document;
        try {
            // Namespace awareness is needed here: without it, getNamespaceURI and getLocalName
            // return null and no branch matches.
            document = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().parse(new InputSource(new StringReader(contents)));
        } catch (Exception e) {
            throw new InvalidDescriptorException(e.getMessage(), "pb.external.webservices.server.invalidDescriptor",
                    "message", e.getMessage());
        }
        Element root = document.getDocumentElement();
        // Both namespace and name must match, so a root named definitions in another namespace
        // falls through to the error.
        if (WSDL_NAMESPACE.equals(root.getNamespaceURI()) && "definitions".equals(root.getLocalName())) {
            return wsdlDescriptorFactory.loadDescriptor(document);
        }
        if (WADL_NAMESPACE.equals(root.getNamespaceURI()) && "application".equals(root.getLocalName())) {
            return wadlDescriptorFactory.loadDescriptor(document);
        }
        // getTagName keeps the prefix, e.g. xs:schema, in the message.
        throw new InvalidDescriptorException("Neither a WSDL nor a WADL document: " + root.getTagName(),
                "pb.external.webservices.server.invalidDescriptor", "message", root.getTagName());
    }
}
