/*
 * Configuration error with the duplicateDefinition message key; the name passed in becomes its
 * "name" parameter.
 */
package com.pb.spectrum.platform.stages.externalws.api.config;

public class DuplicateExternalWSConfigurationException extends ExternalWSConfigurationException {

    public DuplicateExternalWSConfigurationException(String name, String message) {
        super(message, "pb.external.webservices.server.duplicateDefinition", "name", name);
    }
}
