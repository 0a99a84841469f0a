/*
 * The request side of a descriptor Method: path and query parameters with their types, header
 * names, a headers mapper and the body representation. All are fixed by the constructor and stored
 * without copying.
 */
package com.pb.spectrum.platform.stages.externalws.config.descriptor;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;

import java.util.List;
import java.util.Set;

public class Request {
    private final List<Parameter> pathParameters;
    private final List<Parameter> queryParameters;
    /**
     * Only header names, with no types, unlike the Parameter lists and the header list of
     * RestWebServiceInvokerDefinition.
     */
    private final Set<String> headers;
    private final Mapper headersMapper;
    /**
     * Its Mapper is what writes the request body.
     */
    private final Representation representation;

    public Request(List<Parameter> pathParameters, List<Parameter> queryParameters, Set<String> headers,
                   Mapper headersMapper, Representation representation) {
        this.pathParameters = pathParameters;
        this.queryParameters = queryParameters;
        this.headers = headers;
        this.headersMapper = headersMapper;
        this.representation = representation;
    }

    public List<Parameter> getPathParameters() {
        return pathParameters;
    }

    public List<Parameter> getQueryParameters() {
        return queryParameters;
    }

    public Set<String> getHeaders() {
        return headers;
    }

    public Mapper getHeadersMapper() {
        return headersMapper;
    }

    public Representation getRepresentation() {
        return representation;
    }
}
