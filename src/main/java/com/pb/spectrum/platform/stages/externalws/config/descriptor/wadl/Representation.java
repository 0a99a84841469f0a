/*
 * JAXB model whose mediaType and element attributes match the same-named fields of the descriptor
 * Representation; both are null when their attributes are absent.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

/**
 * JAXB model for a WADL representation element: its media type and grammar element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Representation {
    @XmlAttribute
    private String mediaType;
    /**
     * Converted through QNameXmlAdapter, as Param's type is.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(QNameXmlAdapter.class)
    private QName element;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    /**
     * Starts empty and gets one entry per param child element.
     */
    @XmlElement(name = "param")
    private List<Param> params = new ArrayList<>();

    public String getMediaType() {
        return mediaType;
    }

    public QName getElement() {
        return element;
    }
}
