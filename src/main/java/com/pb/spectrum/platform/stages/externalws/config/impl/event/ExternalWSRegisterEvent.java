/*
 * Serializable payload that carries a service definition and an update flag. When the flag is
 * true, the listener unregisters the definition's name before registering it. The no-argument
 * constructor leaves the definition null and the flag false.
 */
package com.pb.spectrum.platform.stages.externalws.config.impl.event;

import com.pb.spectrum.platform.stages.externalws.api.WebServiceInvokerDefinition;

import java.io.Serializable;

/**
 * Product event which registers the external service at cluster-wide level.
 */
public class ExternalWSRegisterEvent implements Serializable {
    private WebServiceInvokerDefinition definition;
    private boolean update;

    public ExternalWSRegisterEvent() {
    }

    public ExternalWSRegisterEvent(WebServiceInvokerDefinition definition, boolean update) {
        this.definition = definition;
        this.update = update;
    }

    public WebServiceInvokerDefinition getDefinition() {
        return definition;
    }

    public boolean isUpdate() {
        return update;
    }
}
