/*
 * Holds what a REST call needs beyond the shared definition fields: the resource path, the HTTP
 * verb, the path, query and header parameters, and a media type. Unset fields keep their defaults,
 * so a bare definition is a GET on the url with no resource path and no parameters.
 */
package com.pb.spectrum.platform.stages.externalws.api;

import com.pb.spectrum.platform.stages.externalws.config.descriptor.HTTPMethod;
import com.pb.spectrum.platform.stages.externalws.config.descriptor.Parameter;

import java.util.Collections;
import java.util.List;

public class RestWebServiceInvokerDefinition extends WebServiceInvokerDefinition {
    /**
     * Also used as the REST mix-in's Jackson type id, so getType and the serialized type value
     * always agree.
     */
    public static final String TYPE = "REST";

    /** Appended to the url; {name} stands for the path parameter of that name. */
    private String resource = "";
    private HTTPMethod method = HTTPMethod.GET;
    private List<Parameter> pathParameters = Collections.emptyList();
    private List<Parameter> queryParameters = Collections.emptyList();
    private List<Parameter> headers = Collections.emptyList();
    private String mediaType;

    @Override
    public String getType() {
        return TYPE;
    }

    public String getResource() {
        return resource;
    }

    public HTTPMethod getMethod() {
        return method;
    }

    public List<Parameter> getPathParameters() {
        return pathParameters;
    }

    public List<Parameter> getQueryParameters() {
        return queryParameters;
    }

    public List<Parameter> getHeaders() {
        return headers;
    }

    public String getMediaType() {
        return mediaType;
    }
}
