package com.pb.spectrum.platform.stages.externalws.api;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

import java.io.Serializable;

/**
 * A call of an outside web service: where it is, how it is secured, how an input row becomes the
 * request and how the response becomes output rows.
 */
public abstract class WebServiceInvokerDefinition implements Serializable {
    private String name;
    private String url;
    private boolean enabled;
    private SecurityDefinition security = new NullSecurityDefinition();
    private Mapper requestMapper;
    private DataNodeParser responseParser;

    public abstract String getType();

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SecurityDefinition getSecurity() {
        return security;
    }

    public Mapper getRequestMapper() {
        return requestMapper;
    }

    public DataNodeParser getResponseParser() {
        return responseParser;
    }
}
