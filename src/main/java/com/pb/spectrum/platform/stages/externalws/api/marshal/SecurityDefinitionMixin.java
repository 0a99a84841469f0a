/*
 * Jackson mix-in for security definitions: when writing, Jackson adds a "type" property holding
 * the subclass's id, and when reading, that property picks one of the three listed subclasses.
 * WSSecurityDefinition extends the basic definition, so only the id tells the two apart.
 */
package com.pb.spectrum.platform.stages.externalws.api.marshal;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.platform.stages.externalws.api.BasicAuthenticationSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.NullSecurityDefinition;
import com.pb.spectrum.platform.stages.externalws.api.WSSecurityDefinition;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(NullSecurityDefinition.class),
        @JsonSubTypes.Type(BasicAuthenticationSecurityDefinition.class),
        @JsonSubTypes.Type(WSSecurityDefinition.class) })
public abstract class SecurityDefinitionMixin {
}
