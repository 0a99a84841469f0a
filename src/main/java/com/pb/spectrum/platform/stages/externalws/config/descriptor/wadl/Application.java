/*
 * JAXB binds fields directly, so the initial values remain when their elements are absent, and
 * repeated elements are appended to the lists.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor.wadl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB model for the WADL application element. A WADL without grammars gets an empty one.
 */
@XmlRootElement(name = "application")
@XmlAccessorType(XmlAccessType.FIELD)
public class Application {
    /**
     * Each doc element becomes one entry; the name is needed because the field name is plural.
     */
    @XmlElement(name = "doc")
    private List<Doc> docs = new ArrayList<>();
    /**
     * Without an annotation, this is bound to an element named grammars, after the field.
     */
    private Grammars grammars = new Grammars();
    @XmlElement(name = "resources")
    private List<Resources> resources = new ArrayList<>();

    public Grammars getGrammars() {
        return grammars;
    }

    public List<Resources> getResources() {
        return resources;
    }
}
