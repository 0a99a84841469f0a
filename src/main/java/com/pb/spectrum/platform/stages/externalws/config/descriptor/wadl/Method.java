/*
 * JAXB model whose verb comes from the name attribute; doc and response elements are collected
 * into lists, and the request is a single field.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import com.pb.spectrum.platform.stages.externalws.config.descriptor.HTTPMethod;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model for a WADL method element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Method {
    @XmlAttribute
    private HTTPMethod name;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    /**
     * No initial value: null when the method has no request element.
     */
    private Request request;
    /**
     * Starts empty, so a method without response elements yields an empty list, not null.
     */
    @XmlElement(name = "response")
    private List<Response> responses = new ArrayList<>();

    public HTTPMethod getName() {
        return name;
    }

    public Request getRequest() {
        return request;
    }

    public List<Response> getResponses() {
        return responses;
    }
}
