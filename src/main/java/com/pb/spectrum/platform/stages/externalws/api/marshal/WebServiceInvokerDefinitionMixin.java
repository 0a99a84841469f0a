/*
 * Jackson mix-in for invoker definitions: EXISTING_PROPERTY makes Jackson use the "type" value
 * that getType already writes instead of adding its own. When reading, that value, SOAP or REST,
 * selects the listed subclass.
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.platform.stages.externalws.api.RestWebServiceInvokerDefinition;
import com.pb.spectrum.platform.stages.externalws.api.SoapWebServiceInvokerDefinition;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(SoapWebServiceInvokerDefinition.class),
        @JsonSubTypes.Type(RestWebServiceInvokerDefinition.class) })
public abstract class WebServiceInvokerDefinitionMixin {
}
