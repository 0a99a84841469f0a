package com.pb.spectrum.platform.stages.externalws.config.impl.generator;

import com.pb.spectrum.platform.stages.externalws.mapping.node.DataNodeParser;

/** Generator for parsers of the descriptors. */
public class ParserGenerator extends AbstractGenerator<DataNodeParser> {
}
