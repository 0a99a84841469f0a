/*
 * Jackson mix-in giving its target class the type id "NONE".
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("NONE")
public abstract class NullSecurityDefinitionMixin {
}
