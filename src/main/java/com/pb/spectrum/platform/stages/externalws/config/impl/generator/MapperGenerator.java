package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.mapping.mapper.Mapper;

/** Generator of mappers input to output. */
public class MapperGenerator extends AbstractGenerator<Mapper> {
}
