package com.pb.spectrum.platform.stages.externalws.config.impl.event;

import java.io.Serializable;

/**
 * Product event which un-registers the external service at cluster-wide level.
 */
public class ExternalWSUnregisterEvent implements Serializable {
    /**
     * Service name passed unchanged to the runtime provider's unregister.
     */
    private String name;

    public ExternalWSUnregisterEvent() {
    }

    public ExternalWSUnregisterEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
