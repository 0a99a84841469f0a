/*
 * Jackson mix-in giving its target class the type id "WSSECURITY".
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("WSSECURITY")
public abstract class WSSecurityDefinitionMixin {
}
