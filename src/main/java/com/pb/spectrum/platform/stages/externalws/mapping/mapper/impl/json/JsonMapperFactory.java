/*
 * Builds a JSON mapper around the single root builder that the JSON data node factory derives from
 * a schema, reusing one factory for every call.
 */
package com.pb.spectrum.platform.stages.externalws.mapping.mapper.impl.json;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;
import com.pb.spectrum.platform.stages.externalws.mapping.node.impl.json.JsonDataNodeBuilderFactory;
import com.pb.spectrum.platform.stages.externalws.mapping.schema.json.JsonSchema;

public class JsonMapperFactory {
    private final JsonDataNodeBuilderFactory builderFactory = new JsonDataNodeBuilderFactory();

    public Mapper create(JsonSchema schema) {
        return new JsonMapperImpl(builderFactory.create(schema));
    }
}
