/*
 * Jackson mix-in giving its target the type id "REST", read from
 * RestWebServiceInvokerDefinition.TYPE.
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.pb.spectrum.platform.stages.externalws.api.RestWebServiceInvokerDefinition;

@JsonTypeName(RestWebServiceInvokerDefinition.TYPE)
public abstract class RestWebServiceInvokerDefinitionMixin {
}
