/*
 * JAXB model of a WADL response with its params and body representations.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

/**
 * JAXB model for a WADL response element; status is a list of codes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Response {
    @XmlAttribute
    @XmlList
    private List<Integer> status;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    @XmlElement(name = "param")
    private List<Param> params = new ArrayList<>();
    /**
     * No initial value, so this is null when there is no representation element, while params
     * starts empty.
     */
    @XmlElement(name = "representation")
    private List<Representation> representations;

    public List<Integer> getStatus() {
        return status;
    }

    public List<Representation> getRepresentations() {
        return representations;
    }
}
