/*
 * JAXB model of a WADL resources element; its top-level resource elements sit under base, and in
 * WADL each one's path is relative to it.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * JAXB model for a WADL resources element: the base URI of its resources.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Resources {
    /**
     * Parsed into a java.net.URI; null when the attribute is absent.
     */
    @XmlAttribute
    private URI base;
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    @XmlElement(name = "resource")
    private List<Resource> resources = new ArrayList<>();

    public URI getBase() {
        return base;
    }

    public List<Resource> getResources() {
        return resources;
    }
}
