/*
 * JAXB model of a WADL request: its params and its body representations.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model for a WADL request element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Request {
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    @XmlElement(name = "param")
    private List<Param> params = new ArrayList<>();
    /**
     * Unlike params, this has no initial value, so it is null, not empty, when the request has no
     * representation element.
     */
    @XmlElement(name = "representation")
    private List<Representation> representations;

    public List<Param> getParams() {
        return params;
    }

    public List<Representation> getRepresentations() {
        return representations;
    }
}
