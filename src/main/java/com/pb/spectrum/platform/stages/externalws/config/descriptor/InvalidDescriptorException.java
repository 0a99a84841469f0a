/*
 * Configuration error for a service description that cannot be used; WebServiceDescriptorFactory
 * raises it with the invalidDescriptor key and a "message" parameter.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import com.pb.spectrum.platform.stages.externalws.api.config.ExternalWSConfigurationException;

import java.io.Serializable;

public class InvalidDescriptorException extends ExternalWSConfigurationException {

    public InvalidDescriptorException(String message, String key, String param, Serializable value) {
        super(message, key, param, value);
    }
}
