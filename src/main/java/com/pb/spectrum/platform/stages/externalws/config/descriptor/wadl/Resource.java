/*
 * JAXB model of one resource: its path attribute plus params, methods and child resource elements.
 * Child resources are bound to this same class, so the tree nests to any depth; in WADL a child's
 * path is relative to its parent's path.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model for a WADL resource element, with its nested resources.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Resource {
    /**
     * null when the path attribute is absent.
     */
    @XmlAttribute
    private String path;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    @XmlElement(name = "param")
    private List<Param> params = new ArrayList<>();
    @XmlElement(name = "method")
    private List<Method> methods = new ArrayList<>();
    @XmlElement(name = "resource")
    private List<Resource> resources = new ArrayList<>();

    public String getPath() {
        return path;
    }

    public List<Param> getParams() {
        return params;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public List<Resource> getResources() {
        return resources;
    }
}
