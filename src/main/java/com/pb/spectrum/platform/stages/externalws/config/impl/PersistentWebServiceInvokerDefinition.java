/*
 * Copies the name, URL, type and enabled flag of a definition into fields of their own, beside the
 * definition itself, so they can be stored and queried as columns.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl;

import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;

import java.io.Serializable;

import javax.persistence.Id;

/**
 * The stored form of a definition, with the columns that the list reads and queries.
 */
public class PersistentWebServiceInvokerDefinition implements Serializable {
    /**
     * The name is the key, so definitions sharing a name share one stored entry.
     */
    @Id
    private String name;
    private String url;
    private String type;
    private boolean enabled;
    private WebServiceInvokerDefinition definition;

    /**
     * Values are taken once here; later changes to the definition do not reach these fields.
     */
    public PersistentWebServiceInvokerDefinition(WebServiceInvokerDefinition definition) {
        this.name = definition.getName();
        this.url = definition.getUrl();
        this.type = definition.getType();
        this.enabled = definition.isEnabled();
        this.definition = definition;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public WebServiceInvokerDefinition getDefinition() {
        return definition;
    }
}
