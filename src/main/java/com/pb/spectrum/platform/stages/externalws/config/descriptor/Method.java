/*
 * One HTTP method of a descriptor operation: its verb, its request and its response map, set once
 * by the constructor and stored as passed, so callers share the maps.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import java.util.Map;

public class Method {
    private final HTTPMethod type;
    private final Request request;
    /** Responses by media type. */
    private final Map<String, Response> responses;

    public Method(HTTPMethod type, Request request, Map<String, Response> responses) {
        this.type = type;
        this.request = request;
        this.responses = responses;
    }

    public HTTPMethod getType() {
        return type;
    }

    public Request getRequest() {
        return request;
    }

    public Map<String, Response> getResponses() {
        return responses;
    }
}
