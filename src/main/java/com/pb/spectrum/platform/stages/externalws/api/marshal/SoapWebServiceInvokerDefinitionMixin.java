/*
 * Jackson mix-in giving its target the type id "SOAP", read from
 * SoapWebServiceInvokerDefinition.TYPE.
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.platform.stages.externalws.api.SoapWebServiceInvokerDefinition;

@JsonTypeName(SoapWebServiceInvokerDefinition.TYPE)
public abstract class SoapWebServiceInvokerDefinitionMixin {
}
