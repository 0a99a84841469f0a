/*
 * Adds the SOAP parts of a call to the shared definition fields: the SOAPAction value, the SOAP
 * version and a headers mapper, each null unless set; getType returns "SOAP".
 */
package com.pb.spectrum.platform.stages.externalws.api;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;

public class SoapWebServiceInvokerDefinition extends WebServiceInvokerDefinition {
    public static final String TYPE = "SOAP";

    private String soapAction;
    /** The SOAP version, as the descriptor's operation names it. */
    private String transport;
    private Mapper headersMapper;

    @Override
    public String getType() {
        return TYPE;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public String getTransport() {
        return transport;
    }

    public Mapper getHeadersMapper() {
        return headersMapper;
    }
}
