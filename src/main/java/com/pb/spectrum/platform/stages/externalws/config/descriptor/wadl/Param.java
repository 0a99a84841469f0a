/*
 * JAXB model of a WADL param: name, style and type come from attributes and stay null when absent,
 * while doc, option and link elements fill lists that start empty.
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
 * JAXB model for a WADL param element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {
    @XmlAttribute
    private String name;
    @XmlAttribute
    private Style style;
    /**
     * The attribute text goes through QNameXmlAdapter to become a QName.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(QNameXmlAdapter.class)
    private QName type;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    @XmlElement(name = "option")
    private List<Option> options = new ArrayList<>();
    @XmlElement(name = "link")
    private List<Link> links = new ArrayList<>();

    public String getName() {
        return name;
    }

    public Style getStyle() {
        return style;
    }

    public QName getType() {
        return type;
    }
}
