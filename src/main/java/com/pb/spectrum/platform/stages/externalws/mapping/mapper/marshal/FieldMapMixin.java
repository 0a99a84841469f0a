/*
 * Jackson mix-in that builds a FieldMap, which has no no-argument constructor, from its name
 * property.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.marshal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class FieldMapMixin {
    @JsonCreator
    FieldMapMixin(@JsonProperty("name") String name) {
    }
}
