/*
 * One operation of a parsed WSDL or WADL description, fixed at construction: where it is served,
 * its transport and SOAPAction, and its HTTP methods by verb.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import java.util.Map;

public class Operation {
    private final String location;
    private final String resource;
    /**
     * The SOAP version named here is what SoapWebServiceInvokerDefinition stores as its transport.
     */
    private final String transport;
    private final String soapAction;
    /**
     * Keyed by verb, so an operation holds at most one Method for each verb.
     */
    private final Map<HTTPMethod, Method> methods;
    /** Why the operation can't be used as it is, or null. */
    private final String validationError;

    public Operation(String location, String resource, String transport, String soapAction,
                     Map<HTTPMethod, Method> methods, String validationError) {
        this.location = location;
        this.resource = resource;
        this.transport = transport;
        this.soapAction = soapAction;
        this.methods = methods;
        this.validationError = validationError;
    }

    public String getLocation() {
        return location;
    }

    public String getResource() {
        return resource;
    }

    public String getTransport() {
        return transport;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public Map<HTTPMethod, Method> getMethods() {
        return methods;
    }

    public String getValidationError() {
        return validationError;
    }
}
